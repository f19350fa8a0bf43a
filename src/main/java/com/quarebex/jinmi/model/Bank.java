/*
 * Plain data holder pairing a bank code with its display name, read and written through getters
 * and setters.
 */
package com.quarebex.jinmi.model;

/**
 * 银行（bank_list中的一项）
 */
public class Bank {
	private String id;// 银行代码
	private String name;// 银行名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Serializable data holder for one saved bank card record. It keeps the record id, bank code, card
 * number, province and city ids and branch name, all as strings, with no validation or conversion
 * in the setters.
 */
package com.quarebex.jinmi.model;

import java.io.Serializable;

/**
 * 我的银行卡
 */
public class BankInfoModel implements Serializable {
	/**
	 * Fixed serial version; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 银行卡记录id
	private String code;// 银行代码
	private String card;// 卡号
	private String area;// 省份id，0表示未设置
	private String city;// 城市id
	private String branch;// 开户行支行

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	@Override
	public String toString() {
		// Lists all six fields in declaration order, e.g. "BankInfoModel [id=5, code=...,
		// card=..., area=0, city=..., branch=...]"; unset fields print as null.
		return "BankInfoModel [id=" + id + ", code=" + code + ", card=" + card + ", area=" + area + ", city=" + city + ", branch=" + branch + "]";
	}
}

/*
 * Plain data holder wrapping a single branch name string, with one getter and one setter.
 */
package com.quarebex.jinmi.model;

/**
 * 开户行支行
 */
public class BankBranchModel {
	private String branch;// 支行名称

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}
}

/*
 * Data holder for one purchase record's details: title, paid amount and contract address. The
 * amount is kept as a string, not a number.
 */
package com.quarebex.jinmi.model;

/**
 * 购买详情
 */
public class InvestDetailModel {
	private String title;// 标题
	private String pay_money;// 购买金额
	private String contract_url;// 合同地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getContract_url() {
		return contract_url;
	}

	public void setContract_url(String contract_url) {
		this.contract_url = contract_url;
	}
}

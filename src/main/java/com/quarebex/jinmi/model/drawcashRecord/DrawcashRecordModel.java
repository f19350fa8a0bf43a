/*
 * Data holder for one withdrawal record: status, amount, method and request time. All four are
 * plain strings, so amounts and times are shown as received and never parsed.
 */
package com.quarebex.jinmi.model.drawcashRecord;

/**
 * 提现记录record
 */
public class DrawcashRecordModel {
	private String status;// 状态
	private String money;// 提现金额
	private String method;// 提现方式
	private String datetime;// 申请时间

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}

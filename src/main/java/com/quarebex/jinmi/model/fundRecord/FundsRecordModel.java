/*
 * Serializable data holder for one fund movement record: its type, the available balance, the
 * signed change amount, the time and the related bid id. Every value is a string; the money field
 * keeps its sign as text.
 */
package com.quarebex.jinmi.model.fundRecord;

import java.io.Serializable;

/**
 * 资金记录record
 */
public class FundsRecordModel implements Serializable {
	/**
	 * Fixed serial version; changing it makes previously serialized records fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String type;// 类型
	private String amount;// 可用金额
	private String money;// 变动金额，带符号
	private String datetime;// 时间
	private String tid;// 投标id，0表示非投标

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}

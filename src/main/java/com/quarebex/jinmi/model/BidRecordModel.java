/*
 * Holds one entry of a bid record list: who bid, how much, when, and in what rank and state. All
 * fields are strings with plain getters and setters. Every field starts null and none is checked
 * or converted, so callers parse money or bidrank themselves.
 */
package com.quarebex.jinmi.model;

/**
 * 获取标的投标记录
 */
public class BidRecordModel {

	/**
	 *用户名
	 */
	private String uname;
	
	/**
	 * 投标金额
	 */
	private String money;

	/**
	 * 是否为自动投标
	 */
	private String auto;

	/**
	 * 投标时间
	 */
	private String datetime;

	/**
	 * 投标排名
	 */
	private String bidrank;

	/**
	 * 投标状态
	 */
	private String status;
	
	/**
	 * 手机号码
	 */
	private String umobile;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Returns the raw text unchanged; this class enforces no encoding for the automatic-bid value.
	 */
	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getBidrank() {
		return bidrank;
	}

	public void setBidrank(String bidrank) {
		this.bidrank = bidrank;
	}

	/**
	 * The status is returned as stored text, with no mapping to a display name here.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUmobile() {
		return umobile;
	}

	public void setUmobile(String umobile) {
		this.umobile = umobile;
	}

	/**
	 * Prints all seven fields in declaration order, with null ones shown as "null".
	 */
	@Override
	public String toString() {
		return "BidRecordModel [uname=" + uname + ", money=" + money + ", auto="
				+ auto + ", datetime=" + datetime + ", bidrank=" + bidrank
				+ ", status=" + status + ", umobile=" + umobile + "]";
	}
	
	
}

/*
 * One row of a user's tendered investments: loan title, amount, deadline, rate, progress, tender
 * status and its name, borrower, tender date, money and interest, plus days, ids and a contract
 * URL. Every value is a string, so callers that sort, compare or add must parse them themselves.
 * The class is Serializable with a fixed serialVersionUID, and its getters and setters store
 * values unchanged.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import java.io.Serializable;

/**
 * 已投标record
 */
/*
 "title"： "标题"
 "amount"： 融资金额
 "deadline"： 融资期限
 "apr"：融资利率
 "progress"：投资进度
 ”tender_status“ :投标状态码：3 流标 5 已满标 6 已放款
 ”statusname“ :投标状态名称
 ”uname“:借款人
 ”tender_date“:投标时间
 ”tender_money“:投标金额
 ”tender_interest“:利息
*/
public class InvestedRecordModel implements Serializable{
	
	/**
	 * Keeping this value fixed lets serialized instances load again while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -1150946007120723475L;
	private String title;
	private String amount;
	private String deadline;
	private String apr;
	private String progress;
	/**
	 * tender_status holds the status code as text. Because nothing here restricts it, callers
	 * should compare strings, for example "5".equals(getTender_status()), and must also handle
	 * codes beyond the three listed above and null.
	 */
	private String tender_status;
	/**
	 * tender_id, lid and tid are three separate identifiers kept apart. None of them is derived
	 * from another.
	 */
	private String tender_id;
	private String statusname;
	private String uname;
	private String tender_date;
	private String tender_money;
	private String tender_interest;
	/**
	 * days is kept separately from deadline, and the class computes neither from the other.
	 */
	private String days;
	private String lid;
	private String tid;
	/**
	 * contract_url is plain text whose format this class does not check.
	 */
	private String contract_url;

	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getTender_id() {
		return tender_id;
	}
	public void setTender_id(String tender_id) {
		this.tender_id = tender_id;
	}
	public String getTender_status() {
		return tender_status;
	}
	public void setTender_status(String tender_status) {
		this.tender_status = tender_status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getApr() {
		return apr;
	}
	public void setApr(String apr) {
		this.apr = apr;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getTender_money() {
		return tender_money;
	}
	public void setTender_money(String tender_money) {
		this.tender_money = tender_money;
	}
	public String getTender_interest() {
		return tender_interest;
	}
	public void setTender_interest(String tender_interest) {
		this.tender_interest = tender_interest;
	}
	public String getTender_date() {
		return tender_date;
	}
	public void setTender_date(String tender_date) {
		this.tender_date = tender_date;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getContract_url() {
		return contract_url;
	}
	public void setContract_url(String contract_url) {
		this.contract_url = contract_url;
	}
	@Override
	public String toString() {
		// toString prints lid and tender_id first, in an order that differs from declaration
		// order. Anyone reading the logs should match fields by name, not by position.
		return "InvestedRecordModel [lid=" + lid + ", tender_id=" + tender_id
				+ ", tender_status=" + tender_status + ", title=" + title
				+ ", amount=" + amount + ", deadline=" + deadline + ", apr="
				+ apr + ", progress=" + progress + ", uname=" + uname
				+ ", tender_money=" + tender_money + ", tender_interest="
				+ tender_interest + ", tender_date=" + tender_date + ", days="
				+ days + ", statusname=" + statusname + ", tid=" + tid
				+ ", contract_url=" + contract_url + "]";
	}
	

}

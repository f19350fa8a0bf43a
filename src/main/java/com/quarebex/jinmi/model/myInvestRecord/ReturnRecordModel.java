/*
 * One repaid investment record: begin, tender and end dates, rate, ids, return amount, user name,
 * money, title, actual earnings, contract URL, days and deadline, all as strings. Getters and
 * setters copy nothing and check nothing. The class is Serializable with a fixed serialVersionUID.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import java.io.Serializable;

/**已回款record
 */
/*
  "uname"："注册人"
  "title"："标题"
  "money"： 回款金额
  "end_earn"：实际收益
  "end_date"：回款时间
  "apr"：利率（%）
  "days"：融资期限
  "deadline"：固定还款日期
 */
public class ReturnRecordModel implements Serializable {

	/**
	 * Keeping this value fixed lets earlier serialized records load again while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4041455874125347611L;
	private String begin_date;
	private String apr;
	private String lid;
	/**
	 * return_amount, money and end_earn are separate strings that this class never relates. Any
	 * arithmetic on them must parse them first: new BigDecimal("1000.00").add(new
	 * BigDecimal("12.50")) gives 1012.50, while joining the strings gives "1000.0012.50".
	 */
	private String return_amount;
	private String uname;
	private String money;
	private String title;
	private String end_earn;
	private String tid;
	private String contract_url;
	private String tender_date;
	/**
	 * begin_date, tender_date and end_date are stored independently, and no order among them is
	 * checked.
	 */
	private String end_date;
	/**
	 * days and deadline have different meanings in the block comment above. Nothing here derives
	 * one from the other.
	 */
	private String days;
	private String deadline;
	
	public String getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	public String getApr() {
		return apr;
	}
	public void setApr(String apr) {
		this.apr = apr;
	}
	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getReturn_amount() {
		return return_amount;
	}
	public void setReturn_amount(String return_amount) {
		this.return_amount = return_amount;
	}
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEnd_earn() {
		return end_earn;
	}
	public void setEnd_earn(String end_earn) {
		this.end_earn = end_earn;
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
	public String getTender_date() {
		return tender_date;
	}
	public void setTender_date(String tender_date) {
		this.tender_date = tender_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	@Override
	public String toString() {
		// toString prints all fourteen fields in declaration order.
		return "ReturnRecordModel [begin_date=" + begin_date + ", apr=" + apr
				+ ", lid=" + lid + ", return_amount=" + return_amount
				+ ", uname=" + uname + ", money=" + money + ", title=" + title
				+ ", end_earn=" + end_earn + ", tid=" + tid + ", contract_url="
				+ contract_url + ", tender_date=" + tender_date + ", end_date="
				+ end_date + ", days=" + days + ", deadline=" + deadline + "]";
	}
	
}

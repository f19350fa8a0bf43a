/*
 * One row of an investment still being repaid: ids, repay date, current amount and remain,
 * borrower name, a cantrans flag, period count and number, title, bid date, contract URL and
 * invested money. All fields are strings stored unchanged. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import java.io.Serializable;

/**回款中
 *                                        "num"：共几期，
                                          "no"：当前第几期,
                                          "title":标的名称,
                                          "bid_date"：投标时间（时间戳，同前台）,
 */
public class RepayingRecordModel implements Serializable{
	
	/**
	 * Fixing this value keeps serialized rows readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -1151350449748971469L;
	private String tid;
	private String repay_date;
	private String lid;
	private String now_amount;
	private String uname;
	private String now_remain;
	/**
	 * cantrans is kept as raw text. This class defines no allowed values for it, so callers decide
	 * how to read it and must handle null.
	 */
	private String cantrans;
	/**
	 * num and no are strings, so a "3/12" style label simply joins no "3" and num "12". To compare
	 * them, both must be parsed first, because as strings "10" sorts before "9".
	 */
	private String num;
	private String no;
	private String title;
	/**
	 * bid_date holds a timestamp as text, per the class comment. Turning it into a displayed date
	 * is left to callers.
	 */
	private String bid_date;
	private String contract_url;
	private String money;//投资金额

	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getRepay_date() {
		return repay_date;
	}
	public void setRepay_date(String repay_date) {
		this.repay_date = repay_date;
	}
	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getNow_amount() {
		return now_amount;
	}
	public void setNow_amount(String now_amount) {
		this.now_amount = now_amount;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getNow_remain() {
		return now_remain;
	}
	public void setNow_remain(String now_remain) {
		this.now_remain = now_remain;
	}
	public String getCantrans() {
		return cantrans;
	}
	public void setCantrans(String cantrans) {
		this.cantrans = cantrans;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBid_date() {
		return bid_date;
	}
	public void setBid_date(String bid_date) {
		this.bid_date = bid_date;
	}
	public String getContract_url() {
		return contract_url;
	}
	public void setContract_url(String contract_url) {
		this.contract_url = contract_url;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	@Override
	public String toString() {
		// toString prints all thirteen fields in declaration order, with null for unset ones.
		return "RepayingRecordModel [tid=" + tid + ", repay_date="
				+ repay_date + ", lid=" + lid + ", now_amount=" + now_amount
				+ ", uname=" + uname + ", now_remain=" + now_remain
				+ ", cantrans=" + cantrans + ", num=" + num + ", no=" + no
				+ ", title=" + title + ", bid_date=" + bid_date
				+ ", contract_url=" + contract_url + ", money=" + money + "]";
	}
	
}

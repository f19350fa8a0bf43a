/*
 * Holds the figures shown for one bid, such as the bid amount, expected return, the user's balance
 * and the amount still needed, as string fields with plain accessors. It is Serializable and does
 * no computation. Any comparison, for example whether bid_money exceeds user_amount, has to parse
 * both strings first.
 */
package com.quarebex.jinmi.model;

import java.io.Serializable;

public class BidInfoModel implements Serializable {
	/**
	 * Stream version id; altering it breaks reading instances written under the current value.
	 */
	private static final long serialVersionUID = -7731696500639567812L;
	private String bid_money;//投资金额
	private String bid_interest;//预期收益
	private String  user_amount;//用户余额
	private String  user_avcredit;//积分
	private String  need_amount;//还需金额
	private String  user_redamt;//奖励金额
	/**
	 * The date is kept as unparsed text, in whatever format the source supplied.
	 */
	private String  repay_begindate;//预计最早获得收益时间
	public String getBid_money() {
		return bid_money;
	}
	public void setBid_money(String bid_money) {
		this.bid_money = bid_money;
	}
	public String getBid_interest() {
		return bid_interest;
	}
	public void setBid_interest(String bid_interest) {
		this.bid_interest = bid_interest;
	}
	public String getUser_amount() {
		return user_amount;
	}
	public void setUser_amount(String user_amount) {
		this.user_amount = user_amount;
	}
	public String getUser_avcredit() {
		return user_avcredit;
	}
	public void setUser_avcredit(String user_avcredit) {
		this.user_avcredit = user_avcredit;
	}
	public String getNeed_amount() {
		return need_amount;
	}
	public void setNeed_amount(String need_amount) {
		this.need_amount = need_amount;
	}
	public String getUser_redamt() {
		return user_redamt;
	}
	public void setUser_redamt(String user_redamt) {
		this.user_redamt = user_redamt;
	}
	public String getRepay_begindate() {
		return repay_begindate;
	}
	public void setRepay_begindate(String repay_begindate) {
		this.repay_begindate = repay_begindate;
	}
	
	@Override
	public String toString() {
		// Concatenates all seven fields in declaration order; unset ones appear as "null".
		return "BidInfoModel [bid_money=" + bid_money + ", bid_interest="
				+ bid_interest + ", user_amount=" + user_amount
				+ ", user_avcredit=" + user_avcredit + ", need_amount="
				+ need_amount + ", user_redamt=" + user_redamt
				+ ", repay_begindate=" + repay_begindate + "]";
	}
	
	
}

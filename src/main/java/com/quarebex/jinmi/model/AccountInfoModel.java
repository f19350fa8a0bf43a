/*
 * Holds one user's account summary as plain mutable fields, filled through setters and read back
 * through getters, with no logic linking one field to another. Amounts, counts and flags are all
 * kept as text, so any arithmetic or flag test needs the caller to parse or compare strings. Every
 * field stays null until it is set. The class is Serializable, and its only non-String field, the
 * list of recent interest figures, is stored and returned by reference.
 */
package com.quarebex.jinmi.model;

import java.io.Serializable;
import java.util.List;

public class AccountInfoModel implements Serializable {
	/**
	 * Fixed stream version id; changing it makes instances serialized under the current id fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -4186200756348887449L;
	/**
	 * The flag is text, so test it with "0".equals(auth_idcard) rather than ==. A null value,
	 * meaning the field was never set, equals neither flag value.
	 */
	private String auth_idcard;//是否进行了实名认证导款_0为否
	private String uname;//用户名
	private String avatar_url;//头像地址
	private String vip;//VIP状态 0为非VIP 1为VIP
	/**
	 * The numeric values from here down are strings. Summing, for example, amount "100.50" and
	 * wait_return_amount "20" needs parsing first, since string concatenation would give
	 * "100.5020".
	 */
	private String avlscore;//积分
	private String amount;//可用金额
	private String wait_return_amount;//待回笼资金
	private String tender_count;//累积投标总数
	private String invest_repaying;//正在投资的资金，包含奖励
	private String invest_ok;//完成的投资
	/**
	 * The count arrives as text, so comparing it with a threshold needs Integer.parseInt, and an
	 * empty or non-numeric value makes that throw NumberFormatException.
	 */
	private String unread_msgcount;//未读消息数目,如10000为10000条
	private String msg_sub_url;//消息订阅地址
	/**
	 * Like vip and auth_bankcard, this flag is a string, so "1".equals(paypwd) is the test for a
	 * set password.
	 */
	private String paypwd;//是否设置交易密码(0：没设置 1：已设置)
	private String question;//是否有设置问题 1：已设置 其他：未设置
	private String earn_interest;//累积赚取利息
	private String realname;//真实姓名 若为空 表示还没实名认证
	private String umobile;//手机号
	private String today_earn;//今日赚取利息
	/**
	 * Not computed from amount, wait_return_amount or invest_repaying here; it holds whatever
	 * value was set.
	 */
	private String total_amount;//总资产
	/**
	 * The only non-String field. It holds boxed Float values, so an element may be null, and
	 * unboxing it to float would throw NullPointerException.
	 */
	private List<Float> nearn_trends;//近7日内赚取利息
	private String auth_bankcard;//银行卡认证标志 1：已认证
	private String yesterday_earn;//昨日收益
	private String idcard;//身份证号码
	public String getAuth_idcard() {
		return auth_idcard;
	}
	public void setAuth_idcard(String auth_idcard) {
		this.auth_idcard = auth_idcard;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getAvlscore() {
		return avlscore;
	}
	public void setAvlscore(String avlscore) {
		this.avlscore = avlscore;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getWait_return_amount() {
		return wait_return_amount;
	}
	public void setWait_return_amount(String wait_return_amount) {
		this.wait_return_amount = wait_return_amount;
	}
	public String getTender_count() {
		return tender_count;
	}
	public void setTender_count(String tender_count) {
		this.tender_count = tender_count;
	}
	public String getInvest_repaying() {
		return invest_repaying;
	}
	public void setInvest_repaying(String invest_repaying) {
		this.invest_repaying = invest_repaying;
	}
	public String getInvest_ok() {
		return invest_ok;
	}
	public void setInvest_ok(String invest_ok) {
		this.invest_ok = invest_ok;
	}
	public String getUnread_msgcount() {
		return unread_msgcount;
	}
	public void setUnread_msgcount(String unread_msgcount) {
		this.unread_msgcount = unread_msgcount;
	}
	public String getMsg_sub_url() {
		return msg_sub_url;
	}
	public void setMsg_sub_url(String msg_sub_url) {
		this.msg_sub_url = msg_sub_url;
	}
	public String getPaypwd() {
		return paypwd;
	}
	public void setPaypwd(String paypwd) {
		this.paypwd = paypwd;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getEarn_interest() {
		return earn_interest;
	}
	public void setEarn_interest(String earn_interest) {
		this.earn_interest = earn_interest;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getUmobile() {
		return umobile;
	}
	public void setUmobile(String umobile) {
		this.umobile = umobile;
	}
	public String getToday_earn() {
		return today_earn;
	}
	public void setToday_earn(String today_earn) {
		this.today_earn = today_earn;
	}
	public String getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
	public String getAuth_bankcard() {
		return auth_bankcard;
	}
	public void setAuth_bankcard(String auth_bankcard) {
		this.auth_bankcard = auth_bankcard;
	}
	public String getYesterday_earn() {
		return yesterday_earn;
	}
	public void setYesterday_earn(String yesterday_earn) {
		this.yesterday_earn = yesterday_earn;
	}
	/**
	 * Returns the stored list itself, so edits made through it change this model's data.
	 */
	public List<Float> getNearn_trends() {
		return nearn_trends;
	}
	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show up
	 * here.
	 */
	public void setNearn_trends(List<Float> nearn_trends) {
		this.nearn_trends = nearn_trends;
	}
	
	@Override
	public String toString() {
		// Builds the text from every field in declaration order. Null fields print as "null", and
		// the list prints through its own toString.
		return "AccountInfoModel [auth_idcard=" + auth_idcard + ", uname="
				+ uname + ", avatar_url=" + avatar_url + ", vip=" + vip
				+ ", avlscore=" + avlscore + ", amount=" + amount
				+ ", wait_return_amount=" + wait_return_amount
				+ ", tender_count=" + tender_count + ", invest_repaying="
				+ invest_repaying + ", invest_ok=" + invest_ok
				+ ", unread_msgcount=" + unread_msgcount + ", msg_sub_url="
				+ msg_sub_url + ", paypwd=" + paypwd + ", question=" + question
				+ ", earn_interest=" + earn_interest + ", realname=" + realname
				+ ", umobile=" + umobile + ", today_earn=" + today_earn
				+ ", total_amount=" + total_amount + ", nearn_trends="
				+ nearn_trends + ", auth_bankcard=" + auth_bankcard
				+ ", yesterday_earn=" + yesterday_earn + ", idcard=" + idcard
				+ "]";
	}
	
	
	
}

/*
 * Describes a withdrawal application: requested amount, available score, the two fee figures,
 * score used, free-withdrawal count, real money and an SMS-code flag. It implements Serializable,
 * so a whole instance can be written and read back with Java serialization. The getters and
 * setters neither compute nor validate anything, so fee, sfee and realmoney keep whatever text
 * they were given.
 */
package com.quarebex.jinmi.model.drawcashRecord;

import java.io.Serializable;

/*
" amount"： 申请提现金额
" avlscore "： 当前可用积分
" fee"：使用免费的次数时的费用
" sfee"：当不使用免费的次数时需要多付的费用
" usescore"： 使用多少积分
" feedraw "： 免費提現次數
*/
public class ApplyInfoModel implements Serializable{
	/**
	 * The fixed serialVersionUID lets this class read back serialized instances while its fields
	 * stay compatible. Changing the value makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = -7931802643781707906L;
	private String amount;
	private String avlscore;	
	private String fee;
	private String sfee;
	/**
	 * usescore and needsmscode are ints, unlike the string fields. When unset they read as 0, not
	 * null, so 0 cannot be told apart from "not provided".
	 */
	private int usescore;
	private String  feedraw;
	/**
	 * realmoney is stored as text like the fees. The class does not derive it from amount, fee or
	 * sfee.
	 */
	private String realmoney;
	private int needsmscode;
	
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAvlscore() {
		return avlscore;
	}
	public void setAvlscore(String avlscore) {
		this.avlscore = avlscore;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getSfee() {
		return sfee;
	}
	public void setSfee(String sfee) {
		this.sfee = sfee;
	}
	public int getUsescore() {
		return usescore;
	}
	public void setUsescore(int usescore) {
		this.usescore = usescore;
	}
	public String getFeedraw() {
		return feedraw;
	}
	public void setFeedraw(String feedraw) {
		this.feedraw = feedraw;
	}

	
	public String getRealmoney() {
		return realmoney;
	}
	public void setRealmoney(String realmoney) {
		this.realmoney = realmoney;
	}
	public int getNeedsmscode() {
		return needsmscode;
	}
	public void setNeedsmscode(int needsmscode) {
		this.needsmscode = needsmscode;
	}
	
	
	@Override
	public String toString() {
		// toString prints all eight fields in declaration order. The two int fields show as
		// numbers.
		return "ApplyInfoModel [amount=" + amount + ", avlscore=" + avlscore
				+ ", fee=" + fee + ", sfee=" + sfee + ", usescore=" + usescore
				+ ", feedraw=" + feedraw + ", realmoney=" + realmoney
				+ ", needsmscode=" + needsmscode + "]";
	}
}

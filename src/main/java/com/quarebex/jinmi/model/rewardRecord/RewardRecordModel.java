/*
 * Data holder for one invitation reward entry: the invited user's phone number, the reward amount
 * and the registration time, all as strings.
 */
package com.quarebex.jinmi.model.rewardRecord;

/**
 * 奖励记录record
 */
public class RewardRecordModel {
	private String umobile;// 被邀请人手机号
	private String money;// 奖励金额
	private String datetime;// 注册时间

	public String getUmobile() {
		return umobile;
	}

	public void setUmobile(String umobile) {
		this.umobile = umobile;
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
}

/*
 * Holds a user's account totals as strings: available balance, total amount, accumulated earnings,
 * recharge, pending repayment, remain, frozen funds and withdrawn cash. No arithmetic links these
 * values, so the class never checks that a total matches its parts. Any sum or comparison must
 * parse the strings first.
 */
package com.quarebex.jinmi.model.fundRecord;

public class UserFundInfoModel {
	
	private String avcredit; //可用余额
    private String amount;  //账户总额
    private String total;  //累计收益
    private String recharge;  //累计充值
    private String wait_repay;  //待回款
    /**
     * remain is stored like the other totals, and nothing in this class relates it to amount or
     * wait_repay.
     */
    private String remain;
    private String freeze; //冻结(资金)
    private String drawcash; //累计提现

	public String getAvcredit() {
		return avcredit;
	}

	public void setAvcredit(String avcredit) {
		this.avcredit = avcredit;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getWait_repay() {
		return wait_repay;
	}

	public void setWait_repay(String wait_repay) {
		this.wait_repay = wait_repay;
	}

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getFreeze() {
		return freeze;
	}

	public void setFreeze(String freeze) {
		this.freeze = freeze;
	}

	public String getDrawcash() {
		return drawcash;
	}

	public void setDrawcash(String drawcash) {
		this.drawcash = drawcash;
	}

	@Override
	public String toString() {
		// toString prints all eight totals in declaration order, with null for unset ones.
		return "UserFundInfoModel [avcredit=" + avcredit + ", amount=" + amount
				+ ", total=" + total + ", recharge=" + recharge
				+ ", wait_repay=" + wait_repay + ", remain=" + remain
				+ ", freeze=" + freeze + ", drawcash=" + drawcash + "]";
	}

}

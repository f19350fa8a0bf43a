/*
 * The summary shown at the top of the repaying record: remaining interest, money and amount, each
 * kept as a string. The class never checks that remain_amount equals remain_money plus
 * remain_interest. Each value is returned exactly as it was set.
 */
package com.quarebex.jinmi.model.myInvestRecord;

/**记录中最上方的信息
 */
public class RepayingFundInfoModel {
	
	/*待收本息*/
	/*待收本金*/
	/*待收利息*/
	
	private String remain_interest;
	private String remain_money;
	private String remain_amount;

	public String getRemain_interest() {
		return remain_interest;
	}

	public void setRemain_interest(String remain_interest) {
		this.remain_interest = remain_interest;
	}

	public String getRemain_money() {
		return remain_money;
	}

	public void setRemain_money(String remain_money) {
		this.remain_money = remain_money;
	}

	public String getRemain_amount() {
		return remain_amount;
	}

	public void setRemain_amount(String remain_amount) {
		this.remain_amount = remain_amount;
	}

	@Override
	public String toString() {
		// toString prints the three remaining values in declaration order.
		return "RepayingFundInfoModel [remain_interest=" + remain_interest
				+ ", remain_money=" + remain_money + ", remain_amount="
				+ remain_amount + "]";
	}
	
}

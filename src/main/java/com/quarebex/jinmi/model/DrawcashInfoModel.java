/*
 * Pairs the user's withdrawal amounts with the default bank card in one holder. Each part is
 * stored as the nested object itself, and either may be null.
 */
package com.quarebex.jinmi.model;

public class DrawcashInfoModel {
	private UserDrawcashAmountModel user;//用户信息
	private DefBankModel defbank;//默认银行卡信息
	public UserDrawcashAmountModel getUser() {
		return user;
	}
	public void setUser(UserDrawcashAmountModel user) {
		this.user = user;
	}
	public DefBankModel getDefbank() {
		return defbank;
	}
	public void setDefbank(DefBankModel defbank) {
		this.defbank = defbank;
	}
	
	@Override
	public String toString() {
		// Embeds each nested object's own toString output, or "null" when that part is unset.
		return "DrawcashInfoModel [user=" + user + ", defbank=" + defbank + "]";
	}


	
	
}

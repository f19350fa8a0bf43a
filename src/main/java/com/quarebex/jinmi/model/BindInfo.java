/*
 * Data holder for a user's verification details: the verification status flag, real name, ID card
 * number and bank card number. All values are kept as strings exactly as set, and no setter checks
 * format.
 */
package com.quarebex.jinmi.model;

/**
 * 认证信息
 */
public class BindInfo {
	private String auth_idcard;// 实名认证状态，0表示未认证
	private String realname;// 真实姓名
	private String idcard;// 身份证号
	private String cardno;// 银行卡号

	public String getAuth_idcard() {
		return auth_idcard;
	}

	public void setAuth_idcard(String auth_idcard) {
		this.auth_idcard = auth_idcard;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	@Override
	public String toString() {
		// Prints all four fields in declaration order; a field never set prints as null.
		return "BindInfo [auth_idcard=" + auth_idcard + ", realname=" + realname + ", idcard=" + idcard + ", cardno=" + cardno + "]";
	}
}

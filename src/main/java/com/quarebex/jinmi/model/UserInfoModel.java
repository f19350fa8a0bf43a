/*
 * Carries a user's basic profile as strings: two auth flags, ID card number, real name, avatar and
 * bank card tail. Getters and setters store and return values unchanged. The 0/1 meanings given in
 * the field comments are not enforced here, so callers must handle other values and null.
 */
package com.quarebex.jinmi.model;

/**
 * 用户基本信息
 */
public class UserInfoModel {
	
	private String auth_bankcard;  //绑定银行卡状态：0未绑定 1已绑定
	private String auth_idcard;  //实名认证状态：0未认证 1已认证
	/**
	 * By the field comments, what idcard and realname contain depends on an isSafe value. This
	 * class does not store that value, so it cannot tell which form a given instance holds.
	 */
	private String idcard;      /// isSafe 为0 时v   显示 isSafe 为1 时 显  示真实身份证号码
	private String realname;   /// isSafe 为0 时v   显示 isSafe 为1 时 显  示真实姓名
	private String avatar;
	private String bankcard_tail;  //银行卡尾号

	public String getAuth_bankcard() {
		return auth_bankcard;
	}
	public void setAuth_bankcard(String auth_bankcard) {
		this.auth_bankcard = auth_bankcard;
	}
	public String getAuth_idcard() {
		return auth_idcard;
	}
	public void setAuth_idcard(String auth_idcard) {
		this.auth_idcard = auth_idcard;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getBankcard_tail() {
		return bankcard_tail;
	}
	public void setBankcard_tail(String bankcard_tail) {
		this.bankcard_tail = bankcard_tail;
	}

	@Override
	public String toString() {
		// toString prints idcard and realname exactly as they are stored, next to the other four
		// fields.
		return "UserInfoModel [auth_bankcard=" + auth_bankcard
				+ ", auth_idcard=" + auth_idcard + ", idcard=" + idcard
				+ ", realname=" + realname + ", avatar=" + avatar
				+ ", bankcard_tail=" + bankcard_tail + "]";
	}
}

/*
 * Data holder for the logged-in user's id and user name, both strings, with a toString that prints
 * the two.
 */
package com.quarebex.jinmi.model;

/**
 * 登录信息
 */
public class LoginInfoModel {
	private String uid;// 用户id
	private String uname;// 用户名

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	@Override
	public String toString() {
		return "LoginInfoModel [uid=" + uid + ", uname=" + uname + "]";
	}
}

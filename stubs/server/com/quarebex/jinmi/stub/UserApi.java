/*
 * Part of the stand-in for the lending service (see StubServer): accounts, sessions, login, registration, SMS codes, captchas, passwords and the user's profile.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONObject;

class UserApi {
	static void register(StubServer s) {
		// login (minimal, by the bank helper for the gesture dialog): the password or the stored auto_pwd
		s.route("/user/auth", req -> {
			synchronized (s.lock()) {
				JSONObject user = s.find("users", "mobile", req.get("account"));
				if (user == null || req.get("password").isEmpty() || !(req.get("password").equals(user.getString("password"))
						|| req.get("password").equals(user.getString("auto_pwd")))) {
					throw new StubServer.Fail("密码错误");
				}
				StubServer.Session session = s.newSession();
				session.user = user;
				JSONObject data = new JSONObject(true);
				data.put("uid", user.getString("id"));
				data.put("uname", user.getString("uname"));
				JSONObject answer = StubServer.ok(data);
				answer.put("session_key", session.key);
				answer.put("auto_pwd", user.getString("auto_pwd"));
				return answer;
			}
		});
	}
}

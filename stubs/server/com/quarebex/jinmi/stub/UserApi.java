/*
 * Part of the stand-in for the lending service (see StubServer): accounts, sessions, login, registration, SMS codes, captchas, passwords and the user's profile.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONObject;

class UserApi {
	static void register(StubServer s) {
		// The SMS code for a withdrawal, "sent" to the logged-in user's mobile.
		s.route("/send/smscode", req -> {
			synchronized (s.lock()) {
				if (!"drawcash".equals(req.get("type"))) {
					throw new StubServer.Fail("短信类型错误");
				}
				String mobile = req.user().getString("mobile");
				s.sms.put(mobile, s.newCode(6));
				JSONObject o = StubServer.ok(null);
				o.put("msg", "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
				return o;
			}
		});
	}
}

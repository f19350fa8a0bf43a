/*
 * Part of the stand-in for the lending service (see StubServer): the app's config, the server time, the
 * version check, banners, events, feedback and the plain pages.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONObject;

class AppApi {
	static void register(StubServer s) {
		s.route("/mobile/config/app", req -> {
			JSONObject o = new JSONObject(true);
			o.putAll(s.db.getJSONObject("config"));
			o.put("return", "1");
			return o;
		});
		s.route("/get/time", req -> {
			JSONObject o = new JSONObject(true);
			o.put("time", s.now());
			return o;
		});
	}
}

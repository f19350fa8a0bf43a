/*
 * Stand-in for the payment SDK's entry point (MobileSecurePayer, which runs the payment / card
 * binding for an order and reports the result to a Handler). It is a billing service, so this
 * stand-in always answers unpaid; a test that needs a paid answer shadows this class.
 */
package com.quarebex.jinmi.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

	/**
	 * Sends one Message to handler: what = the given code, obj = the result as a JSON string.
	 */
	public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestServer) {
		Logs.v("MobileSecurePayer", "pay: " + content);
		JSONObject result = new JSONObject();
		try {
			result.put("ret_code", "1006");
			result.put("ret_msg", "用户取消了支付");
		} catch (JSONException e) {
			Logs.e("MobileSecurePayer", e.toString());
		}
		handler.sendMessage(handler.obtainMessage(what, result.toString()));
		return true;
	}
}

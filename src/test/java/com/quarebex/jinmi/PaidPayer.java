package com.quarebex.jinmi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarebex.jinmi.utils.MobileSecurePayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Tests only: a shadow of the payment SDK's stand-in, registered for every test in robolectric.properties (so
 * that all tests share one sandbox and so one server stand-in). It leaves the stand-in's unpaid answer
 * alone unless a test sets {@link #pays}; then it pays the order it is given, answering as a paid answer of
 * the real SDK reads. A test that sets it sets it back afterwards (e.g. in an @After method).
 */
@Implements(MobileSecurePayer.class)
public class PaidPayer {
	public static boolean pays;

	@RealObject
	private MobileSecurePayer real;

	@Implementation
	protected boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestServer) {
		if (!pays) {
			return reflector(Payer.class, real).pay(content, handler, what, activity, isTestServer);
		}
		JSONObject order = JSON.parseObject(content);
		JSONObject result = new JSONObject(true);
		result.put("ret_code", "0000");
		result.put("ret_msg", "交易成功");
		result.put("result_pay", "SUCCESS");
		result.put("oid_partner", order.getString("oid_partner"));
		result.put("no_order", order.getString("no_order"));
		result.put("dt_order", order.getString("dt_order"));
		result.put("money_order", order.getString("money_order"));
		handler.sendMessage(handler.obtainMessage(what, result.toJSONString()));
		return true;
	}

	@ForType(MobileSecurePayer.class)
	interface Payer {
		@Direct
		boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestServer);
	}
}

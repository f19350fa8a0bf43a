package com.quarebex.jinmi.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quarebex.jinmi.AppDriver;
import com.quarebex.jinmi.stub.StubServer;

import org.robolectric.shadows.ShadowToast;

/** The user area's test helpers: fresh accounts on the stand-in, typing, and a click answered by a toast. */
final class Users {
	static final String PASSWORD = "abc12345";

	private Users() {
	}

	/** A number no account has. */
	static String freeMobile() {
		return "139" + String.format("%08d", Integer.parseInt(AppDriver.server().nextId()));
	}

	/** A new account with the login password PASSWORD; realname "" means not verified, paypwd "" none set. */
	static JSONObject create(String realname, String paypwd) {
		StubServer s = AppDriver.server();
		JSONObject u = new JSONObject(true);
		synchronized (s.lock()) {
			u.put("id", s.nextId());
			u.put("mobile", freeMobile());
			u.put("password", PASSWORD);
			u.put("auto_pwd", s.newCode(16));
			u.put("uname", "jm" + u.getString("mobile"));
			u.put("realname", realname);
			u.put("idcard", realname.isEmpty() ? "" : "110101199202023456");
			u.put("paypwd", paypwd);
			u.put("balance", 1000.0);
			u.put("auth_idcard", realname.isEmpty() ? "0" : "1");
			u.put("auth_bankcard", "0");
			u.put("avatar", "");
			s.table("users").add(u);
		}
		return u;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast the answer shows. */
	static void submit(Activity activity, int id, String toast) {
		ShadowToast.reset();
		AppDriver.click(activity, id);
		AppDriver.waitFor("toast " + toast, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}

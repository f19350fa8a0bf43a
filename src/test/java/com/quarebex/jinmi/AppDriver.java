package com.quarebex.jinmi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.stub.StubServer;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' driver: starts the server stand-in once, launches screens, waits for network answers and
 * follows the activities that a screen starts.
 */
public final class AppDriver {
	public static final String DEMO_MOBILE = "13800138000";
	public static final String DEMO_PASSWORD = "abc12345";

	private AppDriver() {
	}

	public static StubServer server() {
		return StubServer.start();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, moving its clock on with real time, until the condition holds; fails after 15 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until the answers on their way have reached the app. */
	public static void settle() {
		waitFor("the answers", TestApp::quiet);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores what the splash stores (prefs, and the version name in memory), so a screen can be launched directly against the stand-in. */
	public static void configured() {
		server();
		JSONObject config = server().db.getJSONObject("config");
		AndroidUtils.saveStringByKey(context(), "base_url", config.getString("base_url"));
		AndroidUtils.saveStringByKey(context(), "public_url", config.getString("public_url"));
		AndroidUtils.saveStringByKey(context(), "share_text", config.getString("share_text"));
		AndroidUtils.saveStringByKey(context(), "client", "jinmimobile/1.0.0-android/15");
		QuarebexApplication.getInstance().setVersionName("1.0.0");
	}

	/** Logs the demo user in on a new session of the stand-in and stores the login as the app does. */
	public static JSONObject login() {
		return login(server().find("users", "mobile", DEMO_MOBILE));
	}

	/** Logs a user of the stand-in in on a new session and stores the login as the app does. */
	public static JSONObject login(JSONObject user) {
		configured();
		StubServer.Session session = server().newSession();
		session.user = user;
		AndroidUtils.saveStringByKey(context(), "session_key", session.key);
		AndroidUtils.saveStringByKey(context(), "account", user.getString("mobile"));
		AndroidUtils.saveStringByKey(context(), "auto_pwd", user.getString("auto_pwd"));
		AndroidUtils.saveStringByKey(context(), "uid", user.getString("id"));
		AndroidUtils.saveStringByKey(context(), "uname", user.getString("uname"));
		AndroidUtils.saveBooleanByKey(context(), "loginState", true);
		return user;
	}

	/** An answer in place of the stand-in's endpoint for a path, which it is handed as own. */
	public interface Answer {
		Object handle(StubServer.Req req, StubServer.Endpoint own) throws Exception;
	}

	/** Until closed, the stand-in answers the path with the answer; then its own endpoint is back. */
	public static AutoCloseable answering(String path, Answer answer) {
		StubServer.Endpoint own = server().endpointFor(path);
		server().route(path, req -> answer.handle(req, own));
		return () -> server().route(path, own);
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(context(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that the screen started, launched; fails when it is not of the class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + " to start, got " + next);
		}
		return launch(cls, next);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling a pull-to-refresh view down at its top (a list is first scrolled to its first row). */
	public static void pullDown(View view) {
		if (view instanceof PullToRefreshListView) {
			((PullToRefreshListView) view).getRefreshableView().setSelection(0);
		}
		drag(view, 1);
	}

	/** A finger pulling a pull-to-refresh list up at its end (the list is first scrolled to its last row). */
	public static void pullUp(PullToRefreshListView ptr) {
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
		drag(ptr, -1);
	}

	private static void drag(View view, int direction) {
		// A frame passes, so a list laid out anew shows the row it was scrolled to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int dy = 20; dy <= 400; dy += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + direction * dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + direction * 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every visible text under a view, one per line. */
	public static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(visibleText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}

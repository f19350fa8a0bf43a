package com.quarebex.jinmi.loan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarebex.jinmi.AppDriver;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoanModel;
import com.quarebex.jinmi.net.CustomProgressDialog;
import com.quarebex.jinmi.stub.StubServer;
import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.activity.loanList.LoanDetailAct;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** What the loan tests share: opening loans, gestures on pull-to-refresh lists, users made for one test. */
final class Loans {
	private Loans() {
	}

	/** Drags a pull-to-refresh view down from its top (or up from its bottom) far enough to refresh. */
	static void pull(View view, boolean down) {
		// Lets a pending layout (a list scrolled by setSelection) happen first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = down ? 5 : view.getHeight() - 5;
		float step = (down ? 1 : -1) * view.getResources().getDisplayMetrics().density * 40;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 8, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PullToRefreshBase<?> ptr(ListView list) {
		return (PullToRefreshBase<?>) list.getParent();
	}

	static ListView loanList(MainActivity main) {
		return (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.loan_list)).getRefreshableView();
	}

	/** The loan's detail as a tap on its row of the Loans tab opens it, once loaded. */
	static LoanDetailAct openFromList(String lid) {
		MainActivity main = AppDriver.launch(MainActivity.class);
		AppDriver.click(main, R.id.main_loan_list_tab);
		ListView list = loanList(main);
		AppDriver.waitFor("the loans", () -> list.getAdapter().getCount() > 1);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (lid.equals(((LoanModel) list.getAdapter().getItem(i)).getLid())) {
				list.performItemClick(null, i, 0);
			}
		}
		return loaded(AppDriver.follow(main, LoanDetailAct.class));
	}

	/** The loan's detail opened with its lid (as a row, the Home card or a push does), once loaded. */
	static LoanDetailAct detail(String lid) {
		return loaded(AppDriver.launch(LoanDetailAct.class, new Intent(AppDriver.context(), LoanDetailAct.class).putExtra("lid", lid)));
	}

	private static LoanDetailAct loaded(LoanDetailAct detail) {
		AppDriver.waitFor("the detail", () -> !"项目详情".equals(AppDriver.text(detail, R.id.nav_main_title)));
		return detail;
	}

	/** The first view under root showing the text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The page (or answer) the stand-in serves at a URL. */
	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits until no request of the screens is still running (their progress dialogs closed). */
	static void answered() {
		AppDriver.waitFor("the answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
	}

	/** A new user with the balance (and a bound card, verified), logged in. */
	static JSONObject user(double balance, boolean card) {
		StubServer s = AppDriver.server();
		JSONObject user = new JSONObject(true);
		synchronized (s.lock()) {
			user.put("id", s.nextId());
			user.put("mobile", "137" + s.newCode(8));
			user.put("uname", "jm" + user.getString("mobile"));
			user.put("auto_pwd", s.newCode(16));
			user.put("balance", balance);
			user.put("auth_idcard", card ? "1" : "0");
			user.put("auth_bankcard", card ? "1" : "0");
			user.put("realname", card ? "赵六" : "");
			user.put("idcard", card ? "110101199202021234" : "");
			s.table("users").add(user);
		}
		return AppDriver.login(user);
	}
}

/*
 * Base activity that closes itself on a "finish" broadcast and may show the gesture-unlock screen
 * when the app comes back from the background. onStop marks the activity inactive and records the
 * time only when no process named after this package is in the foreground. The next onResume
 * clears the flag and starts the unlock activity if the stored "loginState" and "psw_status" flags
 * are both true and at least three minutes have passed. The HTTP response callbacks are empty, so
 * subclasses override only the ones they need.
 */
package com.quarebex.jinmi.ui.activity.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.myProf.gesturePwd.UnlockGesturePasswordActivity;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.util.List;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity implements CustomHttpClient.OnResponseListener{

	/**
	 * Starts true, so the first onResume after onCreate never shows the unlock screen; only onStop
	 * sets it to false.
	 */
	private boolean isActive = true;
	/**
	 * Wall-clock milliseconds when the app was last seen leaving the foreground; onResume reads it
	 * only while isActive is false.
	 */
	private long unActviteTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// Each instance registers here and unregisters in onDestroy, so one "finish" broadcast
		// closes every live activity derived from this class.
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (!isActive) {
			isActive = true;
			// The lock is shown only when both stored flags, "loginState" and then "psw_status",
			// are true.
			if (AndroidUtils.getBooleanByKey(this, "loginState")) {
				if (AndroidUtils.getBooleanByKey(this, "psw_status")) {
					long currentTime = System.currentTimeMillis();
					// Three minutes is 180000 ms; with unActviteTime 1000000, a resume at 1179999
					// skips the lock and one at 1180000 shows it.
					if (currentTime - unActviteTime >= 3 * 60 * 1000) {
						Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
						this.startActivity(intent);
						this.overridePendingTransition(R.anim.enter_slide_up,
								R.anim.enter_hold_view);
					}
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Moving to another activity of this app also stops this one, so this check keeps in-app
		// navigation from counting as leaving the app.
		if (!isAppOnForeground()) {
			isActive = false;
			unActviteTime = System.currentTimeMillis();
		}

	}


	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * IMPORTANCE_FOREGROUND.
	 */
	public boolean isAppOnForeground() {

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				return true;
			}
		}

		return false;
	}
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				finish();
			}
		}
	};
	/**
	 * Empty defaults; subclasses such as the withdrawal screen call super and then handle their
	 * own request flags.
	 */
	@Override
	public void onSuccess(int flag, JSONObject response) {

	}

	@Override
	public void onFail(int flag, JSONObject response) {

	}

	@Override
	public void onImageSuccess(int flag, Drawable drawable) {

	}

	@Override
	public void onNetError(int flag, String error) {

	}
}

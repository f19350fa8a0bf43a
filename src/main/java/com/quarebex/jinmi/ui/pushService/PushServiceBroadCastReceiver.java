/*
 * Starts PushService after boot when push_setting is on, and on a connectivity change when the
 * network is up, the service is not already running and push_setting is on.
 */
package com.quarebex.jinmi.ui.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

public class PushServiceBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Logs.v("mickey","PushServiceBroadCastReceiver--ACTION_BOOT_COMPLETED");
			if (AndroidUtils.getBooleanByKey(context, "push_setting")) {
				startPushService(context);
			}

		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The isServiceRunning check skips a start on each connectivity change while the
			// service is alive.
			if (	AndroidUtils.isNetworkAvailable(context) 
					&& !AndroidUtils.isServiceRunning(PushService.class,context) 
					&& AndroidUtils.getBooleanByKey(context, "push_setting")) {
				startPushService(context);
			}
		}

	}
	/**
	 * Checks push_setting again, so any caller starts nothing while push is off.
	 */
	public void startPushService(Context context){
		if (AndroidUtils.getBooleanByKey(context, "push_setting")) {
			Intent intent = new Intent(Intent.ACTION_RUN);
			intent.setClass(context, PushService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}
	}
}

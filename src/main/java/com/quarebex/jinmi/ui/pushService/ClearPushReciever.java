package com.quarebex.jinmi.ui.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

/**
 * Reached through the push notification's delete intent ("notification_cancelled") when the user
 * swipes it away: the unread count starts from 1 again, as after a tap in ClickPushReciever.
 */
public class ClearPushReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logs.v("mickey", "---ClearPushReciever---" + intent.getAction());
		AndroidUtils.deleteStringByKey(context, "notification_num");
	}
}

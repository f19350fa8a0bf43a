/*
 * Handles a tap on a push notification: clears the stored unread count and opens a screen chosen
 * by the broadcast's "type" extra, passing "lid" on only to the loan detail screen.
 */
package com.quarebex.jinmi.ui.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.activity.loanList.LoanDetailAct;
import com.quarebex.jinmi.ui.activity.myProf.MyInvestmentAct;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

public class ClickPushReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logs.v("mickey", "---ClickPushReciever---");
		// Clears the same "notification_num" key that PushService increments for each notification
		// it shows.
		AndroidUtils.deleteStringByKey(context, "notification_num");

		String type = intent.getExtras().getString("type");
		String lid = intent.getExtras().getString("lid");
		Intent intent2 = new Intent();
		// Needed to start an activity from a receiver's context, which is not an activity.
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logs.v("mickey", "type=" + type);
		if ("zhi".equals(type)) {
			intent2.setClass(context, MyInvestmentAct.class);
		} else if ("biao".equals(type)) {
			intent2.setClass(context, LoanDetailAct.class);
			intent2.putExtra("lid", lid);
		} else {
			// Any other or missing type opens MainActivity.
			intent2.setClass(context, MainActivity.class);
		}
		context.startActivity(intent2);
	}

}

/*
 * Background service that owns the ICometClient: onCreate configures it with the URL stored under
 * "msg_sub_url" and its own callbacks, then posts one message to a private HandlerThread so the
 * blocking connect runs off the main thread. Each PushMessage whose type is not "noop" updates a
 * single notification that counts unread messages in "notification_num", fires ClickPushReciever
 * on tap and ClearPushReciever on dismissal. The "push_setting" flag decides whether connecting
 * happens, whether the system recreates the service and whether onDestroy starts it again.
 */
package com.quarebex.jinmi.ui.pushService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.ui.pushService.message.PushMessage;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.sql.SQLException;

public class PushService extends Service {
	private static NotificationManager notificationManager;
	private Notification notification;
	private HandlerThread handlerThread;
	private PushServiceHandler pushServiceHandler;
	private static ICometClient mClient = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logs.v("mickey", "--PushService-onCreate----");
		notification = new Notification();
		mClient = ICometClient.getInstance();
		ICometConf conf = new ICometConf();
		conf.url = AndroidUtils.getStringByKey(this, "msg_sub_url");
		Logs.v("mickey", "conf.url="+conf.url);
		conf.iConnCallback = new MyConnCallback();
		conf.iCometCallback = new MyCometCallback();
		mClient.prepare(conf);

		notificationManager = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE);

		handlerThread = new HandlerThread("push_service_handler_thread");
		handlerThread.start();
		pushServiceHandler = new PushServiceHandler(handlerThread.getLooper());
		// The message content is ignored; the handler only checks push_setting before calling
		// connect on the handler thread.
		pushServiceHandler.sendEmptyMessage(0);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// stopConnect nulls the connection and marks it disconnected, which the catch in connect
		// treats as a stop and does not retry.
		mClient.stopConnect();
		handlerThread.quit();
		Logs.v("mickey","--PushService-onDestroy----PUSH_SETTING："+AndroidUtils.getBooleanByKey(this, "push_setting"));
		// With push still enabled the service starts itself again, so destroying it then brings up
		// a new instance.
		if(AndroidUtils.getBooleanByKey(this, "push_setting")){
			Intent intent = new Intent(this,PushService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.v("mickey","onStartCommand----PUSH_SETTING:"+
		AndroidUtils.getBooleanByKey(this, "push_setting"));
		// START_STICKY asks the system to recreate the service after it is killed; with push off
		// it stays down.
		return AndroidUtils.getBooleanByKey(this, "push_setting") ? START_STICKY : START_NOT_STICKY; 
	}

	private class PushServiceHandler extends Handler {
		public PushServiceHandler (Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logs.v("mickey","PushServiceHandler---handleMessage--");
			if (mClient != null) {
				boolean pushEnabled = AndroidUtils.getBooleanByKey(PushService.this, "push_setting");
				if (pushEnabled) {
					mClient.connect();
				}
			}
		}
	}

	private class MyCometCallback implements ICometCallback {
		@Override
		public void onMsgArrived(PushMessage message) {
			sendNotification(message);
		}
	}

	private class MyConnCallback implements IConnCallback {

		@Override
		public void onFail(String msg) {
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public void onStop() {
		}
	}
	private void savePushMsgToDB(PushMessage msg){
		try {
			Logs.v("mickey", "保存推送消息："+msg.toString());
			QuarebexApplication.getDataHelper(getApplicationContext()).getPushMessDao().create(msg);
		} catch (SQLException e) {
			Logs.v(PushService.class.getName(), "保存推送消息错误："+e.toString());
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(PushMessage msg) {
		String type = msg.getType();
		if(!"noop".equals(type)){
			if(notification == null){
				notification = new Notification();
			}
			notification.icon = R.drawable.app_logo;
			notification.tickerText = msg.getTitle();
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			// Example: a stored count of 2 gives number 3, which is saved back and, being above 1,
			// shown as the unread count text instead of the message content.
			notification.number = AndroidUtils.getIntByKey(QuarebexApplication.getInstance(), "notification_num") +1;
			AndroidUtils.saveIntByKey(QuarebexApplication.getInstance(), "notification_num", notification.number);
			Intent intent = new Intent(this,ClickPushReciever.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("lid", msg.getLid());
			intent.putExtras(bundle);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
			// carry the latest message's type and lid.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(QuarebexApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if(notification.number>1){
				notification.setLatestEventInfo(this, msg.getTitle(), "有"+notification.number+"条未读消息", pendingIntent);
			}else{
				notification.setLatestEventInfo(this, msg.getTitle(), msg.getContent(), pendingIntent);
			}
			notification.deleteIntent = getDeleteIntent();
			// The fixed id 0 makes each message replace the previous notification rather than add
			// another.
			notificationManager.notify(0, notification);
		}
	}
	
    private PendingIntent getDeleteIntent(){
    	Intent intent = new Intent(QuarebexApplication.getInstance(), ClearPushReciever.class);
    	intent.setAction("notification_cancelled");
    	// FLAG_CANCEL_CURRENT replaces any earlier delete intent each time a notification is
    	// posted.
    	return PendingIntent.getBroadcast(QuarebexApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}

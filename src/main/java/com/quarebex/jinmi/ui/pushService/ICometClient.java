/*
 * Holds one long-lived HTTP GET to the configured URL, reads it line by line and turns a line into
 * a PushMessage for the message callback. prepare must run before connect, which does nothing
 * unless the status is STATE_READY; stopConnect sets STATE_DISCONNECT, drops the connection and
 * cancels the shared Timer. After a message, and after any failure not caused by stopConnect,
 * connect hands off to reconnect. reconnect checks the network and the "push_setting" flag and
 * connects again, either directly or from the Timer thread.
 */
package com.quarebex.jinmi.ui.pushService;

import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.ui.pushService.message.PushMessage;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ICometClient {
	private ICometConf mConf ;
	// Volatile, as connect runs on the handler or timer thread while stopConnect runs on the main
	// thread.
	private volatile HttpURLConnection mConn ;
	/**
	 * Only STATE_READY lets connect open a stream and keeps its read loop going; prepare is what
	 * sets it back to READY.
	 */
	private volatile int mStatus = State.STATE_NEW ;
	private ICometCallback mICometCallback;
	private IConnCallback mIConnCallback;
	private long lastConnectTime = 0 ;
	/**
	 * Created lazily and shared by every scheduled retry; stopConnect cancels and nulls it, so the
	 * next schedule makes a new Timer.
	 */
	private Timer connectTimer;
	private static ICometClient mClient = new ICometClient();


	public static class State {
		public static final int STATE_NEW = 0 ;
		public static final int STATE_READY = 1 ;
		public static final int STATE_DISCONNECT = 2 ;
	}

	private ICometClient(){
	}

	public static ICometClient getInstance(){
		if(mClient==null){
			mClient = new ICometClient();
		}
		return mClient;
	}
	
	public void prepare(ICometConf conf){
		mConf = conf;
		mICometCallback = conf.iCometCallback;
		mIConnCallback = conf.iConnCallback ;
		mStatus = State.STATE_READY;
	}

	public void connect(){
		Logs.v("mickey", "mStatus="+mStatus);
		if (mStatus == State.STATE_READY) {
			try {
				lastConnectTime = System.currentTimeMillis();
				mConn = (HttpURLConnection) new URL(mConf.url).openConnection();
				mConn.setRequestMethod("GET");
				// A stream idle for 60 seconds times out and goes through the catch like any other
				// error.
				mConn.setConnectTimeout(10000);
				mConn.setReadTimeout(60000);
				mConn.setDoInput(true);
				mConn.connect();

				InputStreamReader isr = new InputStreamReader(
						mConn.getInputStream());
				BufferedReader bufferReader = new BufferedReader(isr);
				String data = null;
				// each received line is one message; after delivering it the connection is reopened
				// from the timer's thread, so this call returns instead of nesting a new one
				while (mStatus == State.STATE_READY) {
					data = bufferReader.readLine();
					if (data != null) {
						JSONObject jsonObject = new JSONObject(data);
						PushMessage msg = new PushMessage(jsonObject);
						Logs.v("mickey", "PushMessage="+msg.toString());
						mICometCallback.onMsgArrived(msg);
						isr.close();
						bufferReader.close();
						mConn.disconnect();
						boolean pushEnabled = AndroidUtils.getBooleanByKey(QuarebexApplication.getInstance().getApplicationContext(), "push_setting");
						if (pushEnabled && mStatus == State.STATE_READY) {
							if (connectTimer == null) {
								connectTimer = new Timer();
							}
							connectTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									reconnect();
								}
							}, 0L);
						}
						return;
					}else{
						Logs.v("mickey", "data is null");
						// A null line means the server ended the stream; throwing routes it into
						// the retry logic below.
						throw new EOFException("data is null");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.v("mickey", "e="+e.toString());
				// stopConnect dropped the stream: nothing is retried.
				if (mConn == null && mStatus == State.STATE_DISCONNECT) {
					return;
				}
				if (mConn != null) {
					mStatus = State.STATE_DISCONNECT;
					mConn.disconnect();
				}
				if (mIConnCallback != null) {
					String errMsg = e.getMessage();
					mIConnCallback.onFail((errMsg != null ? errMsg : e
							.toString()));
				}
				// lastConnectTime separates fast failures from long-lived streams: connecting at
				// t=0 and failing at t=1s retries at t=31s, while a stream that timed out after 60
				// seconds reconnects at once if push is on.
				if (System.currentTimeMillis() - lastConnectTime < 3000) {
					if (connectTimer == null) {
						connectTimer = new Timer();
					}
					connectTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Logs.v("mickey","---connect-timer run----");
							if (mStatus != State.STATE_READY)
								prepare(mConf);
							reconnect();
						}

					}, 30000L);
				} else {
					boolean pushEnabled = AndroidUtils.getBooleanByKey(QuarebexApplication.getInstance().getApplicationContext(), "push_setting");
					if (pushEnabled) {
						reconnect();
					}
				}
			}
		}
	}

	public void stopConnect(){
		if(mConn != null){
			mStatus = State.STATE_DISCONNECT;
			mConn.disconnect();
			mConn=null;
		}
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}
	
	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	/**
	 * Does nothing before prepare has set a connection callback. With no network it tries connect
	 * again 30 seconds later from the Timer thread, without rechecking push_setting; otherwise it
	 * re-prepares if needed and connects on the calling thread.
	 */
	public void reconnect() {
		if (mIConnCallback != null) {
			if (!Utility.checkConnection(QuarebexApplication.getInstance())) {
				if (connectTimer == null) {
					connectTimer = new Timer();
				}
				connectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Logs.v("mickey","---reconnect-timer run----");
						if (mStatus != State.STATE_READY)
							prepare(mConf);
						connect();
					}
				}, 30000L);
			} else {
				if (mStatus != State.STATE_READY) {
					prepare(mConf);
				}
				boolean pushEnabled = AndroidUtils.getBooleanByKey(QuarebexApplication.getInstance().getApplicationContext(), "push_setting");
				if (pushEnabled) {
					connect();
				}
			}
		}
	}
	public ICometConf getmConf() {
		return mConf;
	}

}

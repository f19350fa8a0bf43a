/*
 * Sets up process-wide state when the app starts: the private preferences file in the static
 * mPref, the shared ImageLoader configuration, a request for the server clock and, when conditions
 * allow, the push service. Once the server time arrives, a Timer adds one to it every second and
 * posts the new value through a main-thread Handler to the one registered OnTimeChangeListener.
 * Listeners therefore see a ticking server time rather than the device clock. mInstance and the
 * lazily created DataHelper are static, so other code can reach them without a Context.
 */
package com.quarebex.jinmi.context;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quarebex.jinmi.model.orm.DataHelper;
import com.quarebex.jinmi.net.HttpManager;
import com.quarebex.jinmi.ui.pushService.PushService;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Silences the lint warning that the anonymous Handler subclass further down would otherwise
 * raise.
 */
@SuppressLint("HandlerLeak")
public class QuarebexApplication extends Application {

	/**
	 * Stays null until onCreate runs; it holds the private file named by
	 * Constant.SHAREDPREFERENCES_NAME.
	 */
	public static SharedPreferences mPref;
	private ScheduledExecutorService scheduledExecutorService;
	private Timer timer;
	/**
	 * Holds 0 until the first successful time response and is set once per response. The ticking
	 * value lives in the TimerTask, not here.
	 */
	private int serverTime = 0;
	private String versionName;
	/**
	 * Only one listener is kept: each call to setOnTimeChangeListener replaces the previous one.
	 */
	private OnTimeChangeListener onTimeChangeListener;

	public static final String TAG = "QuarebexApplication";

	public static DataHelper dataHelper;

	// 全局变量也避免重复初始化
	public static QuarebexApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		timer = new Timer();
		mPref = getSharedPreferences(Constant.SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);

		mInstance = this;

		initImageLoader(getApplicationContext());
		// 开启百度统计调试模式
		StatService.setDebugOn(true);

		// The request is asynchronous, so getServerTime still returns 0 when onCreate finishes.
		getServerTimeHttp();

		// 应用启动后自动连接远程消息订阅服务
		Logs.v("mickey",
				"MSG_SUB_URL=" + AndroidUtils.getStringByKey(this, "msg_sub_url"));
		// The service starts only when all three hold: a push address is stored, the service is
		// not already running, and push is turned on.
		if (!"".equals(AndroidUtils.getStringByKey(this, "msg_sub_url"))
				&& !AndroidUtils.isServiceRunning(PushService.class,
						getApplicationContext())
				&& AndroidUtils.getBooleanByKey(getApplicationContext(),
						"push_setting")) {
			Logs.v("mickey", "QuarebexApplication---onCreate--startService");
			Intent startIntent = new Intent(this, PushService.class);
			startIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startService(startIntent);
		}
	}

	public int getServerTime() {
		return serverTime;
	}

	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}

	/* 获取该application的实例对象 */
	public static QuarebexApplication getInstance() {
		return mInstance;
	}

	/**
	 * 远程消息订阅URL管理
	 */
	public void setPushServiceURL(String msg_sub_url) {
		if (msg_sub_url.startsWith("http://")
				|| msg_sub_url.startsWith("https://")) {
			// 判断远程订阅服务是否更改
			if (!AndroidUtils.getStringByKey(this, Constant.MSG_SUB_URL)
					.equals(msg_sub_url)) {
				AndroidUtils.saveStringByKey(this, Constant.MSG_SUB_URL,
						msg_sub_url);
				// 重启service
				stopService(new Intent(this, PushService.class));
				Intent startIntent = new Intent(this, PushService.class);
				startIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(startIntent);
			}
		}
	}

	/**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3). LIFO order loads the most
		// recently requested image first, and disk-cache files are named by the MD5 of their URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * GetTimeURL is already a complete address, so it is passed with no base address and no
	 * parameters.
	 */
	public void getServerTimeHttp() {
		HttpManager.get(Constant.URL.GetTimeURL, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Logs.v("mickey", "getServerTime---onFailure:"
								+ throwable.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Logs.v("mickey", "getServerTime---onFailure:"
								+ throwable.toString());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// optInt returns 0 when "time" is missing or not a number; in that case
						// the clock ticks up from 0.
						int time = response.optInt("time");
						serverTime = time;
						Logs.v("mickey", "getServerTime---onSuccess:"
								+ time);
						// 计算时间
						serverTimeChange(time);
					}
				});
	}

	private ServerTimeTask serverTimeTask;

	/**
	 * 每次从服务器获取到时间后，计算时间
	 */
	private void serverTimeChange(int serverTime) {
		// 开启定时更新时间
		timer.scheduleAtFixedRate(new TimerTask() {
			// Seeded through getParam, which returns the task itself so the start value can be set
			// in the same expression that schedules it.
			int serverGetTime;

			public TimerTask getParam(int time) {
				serverGetTime = time;
				return this;
			}

			@Override
			public void run() {
				// The value is increased before it is sent, and the first run has no delay. For a
				// response time of 1000, the listener gets 1001 at once, then 1002 one second
				// later.
				serverGetTime++;
				Message msg = new Message();
				msg.what = serverGetTime;
				handler.sendMessage(msg);
			}
		}.getParam(serverTime), 0, 1000);

	}

	private class ServerTimeTask implements Runnable {
		private int serverTime;

		public ServerTimeTask(int time) {
			this.serverTime = time;
		}

		@Override
		public void run() {
			serverTime++;
			Message msg = new Message();
			msg.what = serverTime;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the main thread, so changeTime is called on the UI thread.
	 * Ticks that arrive while no listener is set are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (onTimeChangeListener != null) {
				onTimeChangeListener.changeTime(msg.what);
			}
		}
	};

	/**
	 * 设置时间改变回调接口
	 * 
	 * @param onTimeChangeListener
	 */
	public void setOnTimeChangeListener(
			OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}

	/**
	 * 时间改变回调
	 */
	public static interface OnTimeChangeListener {
		/**
		 * 改变时间
		 * 
		 * @param time
		 *            变化的服务器时间
		 */
		public void changeTime(int time);
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	 /**
	  * The first call creates the helper; later calls return that same instance whatever Context
	  * they pass. synchronized keeps two threads from creating it twice.
	  */
	 public static synchronized DataHelper getDataHelper(Context c) { 
		 if (dataHelper == null){
			 dataHelper = OpenHelperManager.getHelper(c, DataHelper.class); 
		 }
		 return dataHelper; 
	}

	/**
	 * Clearing the field after release lets a later getDataHelper call create a fresh helper
	 * instead of returning the released one.
	 */
	public static void destoryDataHelper() {
		if (dataHelper != null) {
			OpenHelperManager.releaseHelper();
			dataHelper = null;
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		destoryDataHelper();
	}
}

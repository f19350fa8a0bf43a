/*
 * Static helpers built around one private SharedPreferences file named by
 * Constant.SHAREDPREFERENCES_NAME, together with short toasts, checks of connectivity and running
 * services, and page-indicator dots. The getters return a fixed default for an absent key: "",
 * false or 0. The setters use commit, so the value is written before the call returns. Utility
 * reads keys such as bank_list and public_url through these helpers.
 */
package com.quarebex.jinmi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarebex.jinmi.context.Constant;

import java.util.List;

/**
 * 提示、本地存储（SharedPreferences "quarebex"）及系统状态的工具类
 */
public class AndroidUtils {

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(Constant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** 没有该值时返回"" */
	public static String getStringByKey(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static void saveStringByKey(Context context, String key, String value) {
		// commit writes on the calling thread and returns only after the write has finished.
		getPref(context).edit().putString(key, value).commit();
	}

	/** 删除该值（任何类型） */
	public static void deleteStringByKey(Context context, String key) {
		getPref(context).edit().remove(key).commit();
	}

	public static boolean getBooleanByKey(Context context, String key) {
		return getPref(context).getBoolean(key, false);
	}

	public static void saveBooleanByKey(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntByKey(Context context, String key) {
		return getPref(context).getInt(key, 0);
	}

	public static void saveIntByKey(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	/** 网络是否连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so null counts as
		// not connected.
		return info != null && info.isConnected();
	}

	/** 服务是否在运行 */
	public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on the number of services listed. The match below compares
		// fully qualified class names only.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重建页码圆点：count个，第selected个用selectedRes，其余用normalRes
	 */
	public static void addNavigation(Context context, LinearLayout layout, int selected, int count,
			int normalRes, int selectedRes) {
		// Clearing first makes each call rebuild the row, so calling it again on a page change
		// moves the highlight; a selected value outside 0..count-1 leaves every dot normal.
		layout.removeAllViews();
		// A 3 dp margin on each side puts 6 dp between neighbouring dots.
		int margin = Utility.dip2px(context, 3);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == selected ? selectedRes : normalRes);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			layout.addView(dot, lp);
		}
	}
}

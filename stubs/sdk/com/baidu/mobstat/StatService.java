/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService): each call only
 * logs the page or event it would report.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void setDebugOn(boolean debugOn) {
		Log.v(TAG, "setDebugOn " + debugOn);
	}

	public static void onPageStart(Context context, String pageName) {
		Log.v(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.v(TAG, "onPageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.v(TAG, "onEvent " + eventId + " " + label);
	}
}

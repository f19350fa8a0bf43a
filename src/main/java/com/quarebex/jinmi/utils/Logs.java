/*
 * Passes the tag and the message unchanged to android.util.Log at verbose or error level.
 */
package com.quarebex.jinmi.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logs {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

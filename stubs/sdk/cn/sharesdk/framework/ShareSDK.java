/*
 * Stand-in for the ShareSDK framework entry point (cn.sharesdk.framework.ShareSDK). No platform
 * app or network exists here: each platform hands its content to Android's share chooser
 * (see Platform.share), so the timeouts have nothing to apply to.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	/** Must be called before getPlatform: the platforms share from this (application) context. */
	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	/** The platform of that name (e.g. "Wechat", "WechatMoments", "QQ"). */
	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}

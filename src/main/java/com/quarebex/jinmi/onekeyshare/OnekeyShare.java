package com.quarebex.jinmi.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quarebex.jinmi.utils.Logs;

/**
 * 一键分享: collects the share content, offers the platforms in a list dialog and shares through
 * the one picked. The customize callback is read when the share is made, so it may be set after
 * show().
 */
public class OnekeyShare {

	/** ShareSDK platform names and the labels shown for them. */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone" };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间" };

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private ShareContentCustomizeCallback customizeCallback;
	/*
	 * The notification, dialog mode, silent, theme and execute-url settings shape an edit page and a
	 * result notification that this chooser does not have, so they change nothing here.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 标题的网络链接，QQ和QQ空间使用 */
	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 本地图片路径 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDialogMode() {
	}

	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setExecuteUrl(String executeUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到").setItems(LABELS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(PLATFORMS[which]);
			}
		}).setNegativeButton("取消", null).create().show();
	}

	private void share(String name) {
		Platform platform = ShareSDK.getPlatform(name);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setImagePath(imagePath);
		params.setUrl(url);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Logs.v("OnekeyShare", "share to " + name);
		platform.share(params);
	}
}

/*
 * Shows a two-button update dialog. When the update is confirmed, it downloads the APK from the
 * given URL through HttpManager into a fixed file on external storage and shows the progress in an
 * ongoing notification with a custom layout. On success it opens the system installer; on failure
 * it shows a toast. The same Notification and RemoteViews are posted again under one id for each
 * progress step, so each post replaces the last one, and cancel removes the notification.
 */
package com.quarebex.jinmi.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.net.HttpManager;

import java.io.File;

import org.apache.http.Header;

/**
 * 版本更新: asks whether to update, downloads the APK with a progress notification and hands it
 * to the system installer.
 */
public class LoadApkUtils {

	/**
	 * The same id is used for every progress post and for the cancel, so they all refer to one
	 * notification.
	 */
	private static final int NOTIFY_ID = 1;

	public static void showUpdateDialog(final Context context, final String url, String feature) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(feature)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The application context is passed on, so the download callbacks keep no
						// reference to the dialog's activity; starting an activity from it needs
						// the NEW_TASK flag set in onSuccess.
						downloadApk(context.getApplicationContext(), url);
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	@SuppressWarnings("deprecation")
	private static void downloadApk(final Context context, String url) {
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notify_layout);
		views.setImageViewResource(R.id.notify_applogo, R.drawable.app_logo);
		final Notification notification = new Notification();
		notification.icon = R.drawable.app_logo;
		notification.tickerText = "正在下载" + context.getString(R.string.app_name);
		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away during the
		// download; only cancel removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = views;
		// Posting at 0% at once makes the notification appear before the first byte arrives.
		showProgress(manager, notification, views, 0);

		// Saved on the SD card, where the installer can read it.
		File apk = new File(SDCardFileUtils.createFile("/quarebex/download", "jinmi.apk"));
		Logs.v("LoadApkUtils", "download " + url + " to " + apk.getPath());
		HttpManager.get(url, null, new FileAsyncHttpResponseHandler(apk) {
			private int lastPercent;

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// The product is computed in long, so large files do not overflow; 3,500,000 of
				// 7,000,000 bytes gives 50. An unknown total of 0 or less shows 0. Because
				// lastPercent starts at 0, a second 0% post is skipped.
				int percent = totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : 0;
				// Posted only when the percentage changes, not for every buffer.
				if (percent != lastPercent) {
					lastPercent = percent;
					showProgress(manager, notification, views, percent);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				manager.cancel(NOTIFY_ID);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type makes the package installer handle the intent.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				manager.cancel(NOTIFY_ID);
				AndroidUtils.Toast(context, "下载失败");
			}
		});
	}

	private static void showProgress(NotificationManager manager, Notification notification, RemoteViews views,
			int percent) {
		// With a maximum of 100 the percentage is the bar's value directly; false makes the bar
		// determinate.
		views.setProgressBar(R.id.notify_pb, 100, percent, false);
		views.setTextViewText(R.id.notify_pb_text, "已下载" + percent + "%");
		manager.notify(NOTIFY_ID, notification);
	}
}

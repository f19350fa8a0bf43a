/*
 * Stand-in for a ShareSDK sharing platform (cn.sharesdk.framework.Platform) and its
 * Platform.ShareParams. With no platform app present, share() hands the content to Android's
 * share chooser (Intent.ACTION_SEND).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

public class Platform {

	private final Context context;
	private final String name;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Opens the share chooser with the title as subject and the text followed by the url. */
	public void share(ShareParams params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, params.url == null || params.url.length() == 0 ? params.text
				: params.text + " " + params.url);
		Intent chooser = Intent.createChooser(send, name);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/** What to share. titleUrl and imagePath are kept but not sent: the chooser gets text only. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imagePath;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}

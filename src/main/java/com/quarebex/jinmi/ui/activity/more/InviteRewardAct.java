/*
 * Shows a web page given in the "WEBVIEW_URL" extra, under a title chosen by the "flag" extra, and
 * offers a button that opens a share dialog linking to the user's registration page. initView sets
 * up the title and, for rewards, a bank-card warning, then loads the page. The back button and the
 * back key both walk the web history before closing the screen. showShare first makes sure a copy
 * of the logo image exists on external storage, then builds the share from stored values. The two
 * inner clients keep the progress bar in step with page loading.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.onekeyshare.OnekeyShare;
import com.quarebex.jinmi.onekeyshare.OnekeyShareTheme;
import com.quarebex.jinmi.onekeyshare.ShareContentCustomizeCallback;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.SDCardFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InviteRewardAct extends BaseFragmentActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;

	private Button inviteBtn;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_invite_reward);
		// ShareSDK is set up here, before showShare can run, with connect and read timeouts of
		// 20000 ms, which is 20 seconds.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("WEBVIEW_URL");
		Logs.v("InviteRewardAct", "url=" + url);
		
		String flag = intent.getStringExtra("flag");

		TextView titleTV = (TextView) findViewById(R.id.nav_main_title);
		// "reward" sets the title to my rewards and "reward2" sets it to my invitations; any other
		// value leaves the title as the layout defines it.
		if (flag.equals("reward")) {// 奖励
			titleTV.setText("我的奖励");
			String auth = AndroidUtils.getStringByKey(this, "auth_bankcard");
			// Only the exact stored value "0" shows the warning that rewards need a bound bank
			// card.
			if (auth.equals("0")) {
				showWarn();
			}
		} else if (flag.equals("reward2")) {// 邀请
			titleTV.setText("我的邀请");
		}
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
		backImg.setVisibility(View.VISIBLE);
		// Uses webView, which is assigned further down, because the listener only runs on a click
		// after initView has finished.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		webView = (WebView) findViewById(R.id.invite_reward_webview);
		progressBar = (ProgressBar) findViewById(R.id.invite_reward_webview_progress);
		// JavaScript and plugins are switched on so the loaded pages can run their scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());

		// An empty URL extra falls back to a fixed default page.
		if (!url.equals("")) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl("https://www.app.example/");
		}

		inviteBtn = (Button) findViewById(R.id.reward_invite_btn);
		inviteBtn.setOnClickListener(this);
	}

	private void showWarn() {
		// The dialog is information only: its single button just dismisses it.
		new AlertDialog.Builder(InviteRewardAct.this).setMessage("活动奖励需要绑定银行卡才能激活使用")
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onClick(View v) {
		// Only the invite button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.reward_invite_btn:
			showShare();
			break;
		default:
			break;
		}
	}

	private void showShare() {
		// 配置分享所需图片
		String imgFilePath = SDCardFileUtils.getSDCardRoot().getPath()
				+ "/quarebex/cache/img/app_logo2.png";
		File file = new File(imgFilePath);
		// The logo is copied out of the app's bundled resources only when no copy exists yet, so
		// later shares reuse the file.
		if (!file.exists()) {
			InputStream inputStream = getClass().getResourceAsStream(
					"/assets/app_logo2.png");

			String filePath = SDCardFileUtils.createFile("/quarebex/cache/img",
					"app_logo2.png");

			saveStreamToFile(inputStream, filePath);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.app_logo, getString(R.string.app_name));
		oks.setTitle("金米理财");
		// The link is base_url followed by "/mobile/reg/" and the stored uid, so each user shares
		// their own registration page.
		oks.setTitleUrl(AndroidUtils.getStringByKey(this, "base_url")
				+ "/mobile/reg/" + AndroidUtils.getStringByKey(this, "uid"));
		oks.setText(AndroidUtils.getStringByKey(this, "share_text"));
		oks.setImagePath(imgFilePath);// 设置分享的图片
		// Set to the same registration link as the title URL.
		oks.setUrl(AndroidUtils.getStringByKey(this, "base_url")
				+ "/mobile/reg/" + AndroidUtils.getStringByKey(this, "uid"));// 网友点击链接后，可以看到分享内容页面。

		// Dialog mode and setSilent(false) show the share dialog for the user to choose a
		// platform, so nothing is shared without that choice.
		oks.setDialogMode();
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		oks.setExecuteUrl("");
		oks.show(this);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// WeChat Moments gets the share text as its title, and every other platform keeps
				// "金米理财".
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare
							.setTitle(AndroidUtils.getStringByKey(
									InviteRewardAct.this, "share_text"));
				}
			}
		});
	}

	/**
	 * Copies the stream in 1024-byte chunks and closes both streams. Errors are only printed, so
	 * the share can go ahead with the image file missing; a partly written copy is removed, so
	 * the next share copies the logo again.
	 */
	private void saveStreamToFile(InputStream inputStream, String toFile) {
		OutputStream os = null;
		try {
			File file = new File(toFile);
			// The target file is created before the output stream is opened on it.
			if (!file.exists())
				file.createNewFile();
			os = new FileOutputStream(toFile);
			int readedLength = 0;
			byte[] b = new byte[1024];
			// read returns -1 at the end of the stream, and only the bytes actually read in each
			// pass are written.
			while ((readedLength = inputStream.read(b)) != -1) {
				os.write(b, 0, readedLength);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			new File(toFile).delete();
		} finally {
			try {
				inputStream.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key behaves like the navigation back button: it steps back in web history first
		// and closes the screen only when there is none. Returning true marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			ret = true;
		} else {
			// Every key other than back gets the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bar is hidden when a page finishes loading and shown again when the next one
			// starts.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Load errors are shown to the user as a long toast with the WebView's description.
			Toast.makeText(InviteRewardAct.this, description,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The WebView reports newProgress from 0 to 100, and that value goes straight to the
			// bar.
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}
}

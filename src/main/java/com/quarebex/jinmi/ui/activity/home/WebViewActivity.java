package com.quarebex.jinmi.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.Logs;

/**
 * Shows the page in the "WEBVIEW_URL" extra. No caller passes a title, so the title is the page's
 * own, except for the notice page ("flag" = "notice"), which is titled "公告" like the home button
 * that opens it.
 */
public class WebViewActivity extends BaseFragmentActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleText;
	private boolean isNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Intent intent = getIntent();
		String url = intent.getStringExtra("WEBVIEW_URL");
		isNotice = "notice".equals(intent.getStringExtra("flag"));
		Logs.v("WebViewActivity", "url=" + url);

		titleText = (TextView) findViewById(R.id.webview_tittle);
		if (isNotice) {
			titleText.setText("公告");
		}
		findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		webView = (WebView) findViewById(R.id.my_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!isNotice) {
					titleText.setText(title);
				}
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Walks back through the WebView history first and closes the screen when there is none.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

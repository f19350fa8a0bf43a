/*
 * Loads the URL from the "WEBVIEW_URL" extra into a JavaScript-enabled WebView under a fixed
 * title. A progress bar tracks the load and hides once it reaches 100. The on-screen back arrow
 * and the hardware back key both go through goBack, so pages opened inside the view are stepped
 * back through one by one before the activity closes.
 */
package com.quarebex.jinmi.ui.activity.myProf;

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
 * Shows the investment contract. TenderDetailAct passes its URL in "WEBVIEW_URL" with
 * "output=pdf&" removed, so the server answers with the HTML form a WebView can render.
 */
public class PdfWebViewAct extends BaseFragmentActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_web_layout);

		String url = getIntent().getStringExtra("WEBVIEW_URL");
		Logs.v("PdfWebViewAct", "url=" + url);

		((TextView) findViewById(R.id.pdf_webview_tittle)).setText("合同");
		findViewById(R.id.pdf_webview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.pdf_webview_progress);
		webView = (WebView) findViewById(R.id.pdf_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view, so they enter the history
		// that goBack walks.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar is visible from 0 to 99 and gone at 100, e.g. 45 shows it and 100 hides
				// it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(url);
	}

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
			// Returning true consumes the key, so the activity does not finish while history
			// remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Collects feedback text and posts it to the server from the submit button in the navigation bar.
 * onCreate creates the HTTP client before initView, because the submit listener uses it. Blank
 * input is rejected with a toast and no request is sent. A successful response closes the screen,
 * a network error shows its message, and a failed response does nothing.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackAct extends BaseFragmentActivity {

	private CustomHttpClient httpClient;
	/**
	 * Request flag passed to doPost; the callbacks below do not check it.
	 */
	private final int HTTP_FEEDBACK = 0X1;

	private EditText feedbackText;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
		httpClient = new CustomHttpClient(this, this);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("意见反馈");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
		backImg.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The right side of the navigation bar becomes the submit button labelled with the submit
		// text.
		RelativeLayout rightBtn = (RelativeLayout) findViewById(R.id.nav_right_layout);
		rightBtn.setClickable(true);
		TextView nav_right_title = (TextView) findViewById(R.id.nav_right_title);
		nav_right_title.setVisibility(View.VISIBLE);
		nav_right_title.setText("提交");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed first, so input made only of spaces counts as empty and is refused.
				String feedbackStr = feedbackText.getText().toString().trim();
				if (TextUtils.isEmpty(feedbackStr)) {
					AndroidUtils.Toast(FeedBackAct.this, "意见内容不能空哦");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("content", feedbackStr);
					// Sends the text as the "content" form field; the reply arrives through the
					// callbacks below.
					httpClient.doPost(HTTP_FEEDBACK, "/mobile/feedback", params);
				}
			}
		});

		// Looked up after the listener is set, which works because the field is only read when the
		// button is clicked.
		feedbackText = (EditText) findViewById(R.id.feedback_tv);
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		// Any success, whatever the flag or data, shows the confirmation toast and closes the
		// screen.
		AndroidUtils.Toast(this, "提交成功");
		finish();
	}

	@Override
	public void onFail(int flag, JSONObject data) {

	}

	@Override
	public void onNetError(int flag, String error) {
		// Network errors keep the screen open and show the error text, so the input is kept.
		AndroidUtils.Toast(this, error);
	}
}

/*
 * Lets the user reset the login password. The phone number first requests an SMS code from
 * /send/smscode, then the code and the new password entered twice go to /user/getpwd. Both
 * requests go through one CustomHttpClient, which calls back into onSuccess, onFail or onNetError
 * with the request's flag, so the flag constants route each reply. A Handler-driven countdown
 * disables the SMS button for 60 seconds after each press, and onDestroy cancels it. A shared
 * TextWatcher keeps the submit button disabled until every field has text.
 */
package com.quarebex.jinmi.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for resetting the login password with an SMS code sent to the phone, the login-password
 * counterpart of FindPayPwAct (same endpoints, type "login").
 */
public class FindLoginPwAct extends BaseFragmentActivity implements View.OnClickListener {

	private TextView promtText;
	private EditText phoneNumText;
	private EditText newPwdText;
	private EditText confirmPwdText;
	private EditText authcodeText;
	private Button getAuthcodeBtn;
	private Button submitBtn;

	/**
	 * Request flags echoed back by CustomHttpClient so the callbacks can tell the SMS reply from
	 * the reset reply.
	 */
	private final int HTTP_SMSCODE = 3134;
	private final int HTTP_FIND_PSW = 3135;
	private CustomHttpClient httpClient;

	/**
	 * Seconds left before the SMS button can be pressed again.
	 */
	private int smsCodeTime;
	private Handler handler = new Handler();
	/**
	 * Starting from 60, the first run shows "60s后重试" and leaves 59. Each later run shows the
	 * current value and decrements. The run that finds 0 re-enables the button, so a full cycle is
	 * 61 runs about a second apart.
	 */
	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			if (smsCodeTime > 0) {
				getAuthcodeBtn.setText(smsCodeTime + "s后重试");
				smsCodeTime--;
				// Reposts itself every second; it stops only when the count reaches zero or when
				// onDestroy removes it.
				handler.postDelayed(this, 1000);
			} else {
				getAuthcodeBtn.setEnabled(true);
				getAuthcodeBtn.setText("获取验证码");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_login_password);
		// The activity is passed both as the context and as the listener that receives the
		// replies.
		httpClient = new CustomHttpClient(this, this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the runnable does not touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(countdown);
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.nav_main_title)).setText("找回登录密码");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneNumText = (EditText) findViewById(R.id.fp_user_pho);
		newPwdText = (EditText) findViewById(R.id.fp_user_login_pwd);
		confirmPwdText = (EditText) findViewById(R.id.fp_user_confirm_pwd);
		authcodeText = (EditText) findViewById(R.id.fp_sms_authcode);
		getAuthcodeBtn = (Button) findViewById(R.id.fp_get_sms_btn);
		promtText = (TextView) findViewById(R.id.fp_prompt_label);
		submitBtn = (Button) findViewById(R.id.fp_confirm_btn);

		getAuthcodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// Starts disabled because the watcher only reacts to edits, and all fields begin empty.
		submitBtn.setEnabled(false);

		// Submit is enabled only while the 11-digit phone and every other field are filled in.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts raw characters of the untrimmed phone field, so any 11 characters pass,
				// spaces included. The other three fields only need to be non-empty.
				submitBtn.setEnabled(phoneNumText.getText().length() >= 11
						&& !Utility.isEmpty(newPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()));
			}
		};
		// The same watcher is attached to all four fields, so an edit in any one of them
		// re-evaluates the whole condition.
		phoneNumText.addTextChangedListener(watcher);
		newPwdText.addTextChangedListener(watcher);
		confirmPwdText.addTextChangedListener(watcher);
		authcodeText.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fp_get_sms_btn:
			// Only checks that the trimmed phone is non-empty; the number's length is not checked
			// here.
			if (!Utility.isEmpty(phoneNumText.getText().toString().trim())) {
				// The countdown runs whatever the SMS request returns.
				getAuthcodeBtn.setEnabled(false);
				smsCodeTime = 60;
				// Called directly rather than posted, so the first "60s后重试" label appears at once
				// instead of after a second.
				countdown.run();
				getSmsCode();
			} else {
				AndroidUtils.Toast(this, "手机号不能为空");
			}
			break;
		case R.id.fp_confirm_btn:
			findPwd();
			break;
		default:
			break;
		}
	}

	private void getSmsCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The SMS request uses type "getpwd", while the reset request below uses type "login".
		params.put("type", "getpwd");
		params.put("mobile", phoneNumText.getText().toString().trim());
		httpClient.doPost(HTTP_SMSCODE, "/send/smscode", params);
	}

	private void findPwd() {
		String phoneNum = phoneNumText.getText().toString().trim();
		String authcode = authcodeText.getText().toString();
		String newPwd = newPwdText.getText().toString();
		String confirmPwd = confirmPwdText.getText().toString();
		// Repeats the emptiness check with the phone trimmed. The watcher looked at untrimmed
		// text, so a phone of only spaces can reach this point and is rejected here.
		if (Utility.isEmpty(phoneNum) || Utility.isEmpty(authcode)
				|| Utility.isEmpty(newPwd) || Utility.isEmpty(confirmPwd)) {
			AndroidUtils.Toast(this, "相关信息不能为空");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "login");
		// Both entries are sent as typed; the server checks that they match.
		params.put("newpassword", newPwd);
		params.put("newpassword2", confirmPwd);
		params.put("smscode", authcode);
		params.put("mobile", phoneNum);
		httpClient.doPost(HTTP_FIND_PSW, "/user/getpwd", params);
	}

	@Override
	public void onSuccess(int flag, JSONObject json) {
		super.onSuccess(flag, json);
		switch (flag) {
		case HTTP_SMSCODE:
			// Shows the server's "msg" text; the countdown already started when the button was
			// pressed, whatever this reply says.
			AndroidUtils.Toast(this, json.optString("msg"));
			String phone = phoneNumText.getText().toString().trim();
			// The phone is read again at reply time and passed through Utility.replaceNum into the
			// find_pay_pwd_promt format. If the field was edited after sending, the prompt shows
			// the new text.
			promtText.setText(String.format(getString(R.string.find_pay_pwd_promt), Utility.replaceNum(phone)));
			break;
		case HTTP_FIND_PSW:
			AndroidUtils.Toast(this, json.optString("msg"));
			// A successful reset closes the screen after showing the server message.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(int flag, JSONObject json) {
		super.onFail(flag, json);
		// Used for both requests. It shows the server's "errmsg" and leaves the countdown and form
		// as they are, so the user can correct a field and submit again.
		AndroidUtils.Toast(this, json.optString("errmsg"));
	}

	@Override
	public void onNetError(int flag, String msg) {
		super.onNetError(flag, msg);
		// Network errors for either request show only the message; nothing is reset.
		AndroidUtils.Toast(this, msg);
	}
}

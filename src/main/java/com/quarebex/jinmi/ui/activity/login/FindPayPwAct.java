/*
 * Runs the screen for resetting a pay password, which submits a phone number, login password, new
 * pay password, its confirmation and an SMS code. The phone field reformats itself into
 * space-separated groups, and five text watchers enable the submit button only when every field is
 * filled. Requesting a code starts a once-per-second countdown that ticks on a Timer thread and is
 * applied to the button through TimerHandler on the UI thread. The two POST requests are tagged
 * with HTTP_SMSCODE or HTTP_FIND_PSW, and onSuccess tells their replies apart by that flag.
 */
package com.quarebex.jinmi.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPayPwAct extends BaseFragmentActivity implements View.OnClickListener {
	
	private TextView promtText;
	private EditText phoneNumText;
	private EditText loginPwdText;
	private EditText payPwdText;
	private EditText confirmPayPwdText;
	private EditText authcodeText;
	private Button   getAuthcodeBtn;
	private Button   submitBtn;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the resend countdown. It is decremented on the Timer thread and reset to 60
	 * by the handler once it reaches zero.
	 */
	private int smsCodeTime = 60;
	/**
	 * Request tags passed to doPost; onSuccess switches on them to tell the two replies apart, so
	 * they must stay distinct.
	 */
	private final int HTTP_SMSCODE   = 3132;
	private final int HTTP_FIND_PSW = 3133;
	private CustomHttpClient httpClient;
	/**
	 * Created during activity construction, so it binds to that thread's Looper and runs
	 * handleMessage on the UI thread.
	 */
	private TimerHandler timerHandler = new TimerHandler(this);
	
	/**
	 * Regroups the digits in the phone field as 3-4-4 with spaces at string positions 3 and 8, so
	 * a full 11-digit number is 13 characters long. The other watchers test for exactly that
	 * length.
	 */
	private void phoneNumAddSpace(EditText mEditText)
	{
		mEditText.addTextChangedListener(new TextWatcher()
		{
			// State carried between the three watcher callbacks of a single edit: the old length
			// and space count from before the edit, and the new text in buffer.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformatting is only armed when the length changed and the new text is longer
				// than 3 characters, so a short entry like "138" is left alone.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged)
				{
					isChanged = true;
				} else
				{
					isChanged = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

				// The space count is taken from the old text. afterTextChanged compares it with
				// the count after regrouping to decide how far the cursor moves.
				beforeTextLength = s.length();
				if (buffer.length() > 0)
				{
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++)
				{
					if (s.charAt(i) == ' ')
					{
						konggeNumberB++;
					}
				}
			}

			public void afterTextChanged(Editable s)
			{
				if (isChanged)
				{
					// Caret position before regrouping; it is shifted below by any spaces that
					// regrouping adds.
					location = mEditText.getSelectionEnd();
					int index = 0;
					// Strips every space, so the regrouping works from bare digits whatever the
					// user typed or pasted.
					while (index < buffer.length())
					{
						if (buffer.charAt(index) == ' ')
						{
							buffer.deleteCharAt(index);
						} else
						{
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length())
					{
						// After an insert at 3, index moves on to the shifted character, so the
						// second space lands at final position 8. For example, "13812345" becomes
						// "138 12345" and then "138 1234 5".
						if (index == 3 || index == 8)
						{
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Worked example: the text is "138 1234" and the user types "5", so the caret
					// is at 9 with one old space. Regrouping gives "138 1234 5" with two spaces,
					// and the caret moves to 10, just after the "5".
					if (konggeNumberC > konggeNumberB)
					{
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the caret into the new text, because deleting spaces can leave it
					// past the end.
					if (location > str.length())
					{
						location = str.length();
					} else if (location < 0)
					{
						location = 0;
					}

					// setText fires this watcher again with an unchanged length, so that nested
					// pass leaves isChanged false and does not reformat. Resetting the flag
					// afterwards keeps the next real edit starting from a cleared state.
					mEditText.setText(str);
					Selection.setSelection(mEditText.getText(), location);
					isChanged = false;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_password);
		
		httpClient = new CustomHttpClient(this, this);
		// initView must run before phoneNumAddSpace, since it assigns phoneNumText.
		initView();
		
		//手机号中间增加空格
 		phoneNumAddSpace(phoneNumText);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		// 设置标题
		TextView titleLabel = (TextView) findViewById(R.id.nav_main_title);
		titleLabel.setText("找回支付密码");

		// 设置返回
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView imageView = (ImageView) findViewById(R.id.nav_left_img);
		imageView.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		// Every field and button the watchers, click handler and callbacks read is bound here.
		phoneNumText       = (EditText)findViewById(R.id.fp_user_pho);
		loginPwdText       = (EditText)findViewById(R.id.fp_user_login_pwd);
		payPwdText         = (EditText)findViewById(R.id.fp_user_new_pwd);
		confirmPayPwdText  = (EditText)findViewById(R.id.fp_user_confirm_pwd);
		authcodeText       = (EditText)findViewById(R.id.fp_sms_authcode);
		
		getAuthcodeBtn     = (Button)findViewById(R.id.fp_get_sms_btn);
		promtText			= (TextView)findViewById(R.id.fp_prompt_label);
		submitBtn           = (Button)findViewById(R.id.fp_confirm_btn);
		
		getAuthcodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		// Each of the five watchers enables submit only when its own field is non-empty (13 or
		// more characters for the phone) and the other four are non-empty. onTextChanged runs
		// after beforeTextChanged and sees the new text, so its result is the one that remains.
		phoneNumText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 13 is the length of a full formatted number such as "138 1234 5678".
				if (s.length() >= 13 && !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() >= 13 && !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
		
		loginPwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
		
		payPwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
		
		confirmPayPwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(authcodeText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
		
		authcodeText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && phoneNumText.getText().toString().length() >= 13
						&& !Utility.isEmpty(loginPwdText.getText().toString())
						&& !Utility.isEmpty(payPwdText.getText().toString())
						&& !Utility.isEmpty(confirmPayPwdText.getText().toString()))
				{
					submitBtn.setEnabled(true);
				} else
				{
					submitBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.fp_get_sms_btn:	//获取短信验证码
			// Spaces added by the formatter are removed before the emptiness check and before
			// sending.
			String phone = phoneNumText.getText().toString().replaceAll(" ", "");
			if(!Utility.isEmpty(phone))
			{
				smsAuthCode();
			}else
			{
				AndroidUtils.Toast(FindPayPwAct.this, "手机号不能为空");
			}
			break;
			
		case R.id.fp_confirm_btn:
			findPwd();
			break;
			
		default:break;
		}
	}
	
	/**
	 * Starts the resend countdown, disables the code button and then sends the SMS request. A
	 * TimerTask left from an earlier run is cancelled first.
	 */
	private void smsAuthCode() {
		timer = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
		}
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// Post-decrement: the first tick sends 60, then 59 and so on. Sixty ticks show a
				// number, and the 61st tick sends 0, which ends the countdown.
				message.arg1 = smsCodeTime--;
				timerHandler.sendMessage(message);
			}
		};
		// A zero delay shows "60s" at once, with one tick per second after that.
		timer.schedule(timerTask, 0, 1000);
		
		getAuthcodeBtn.setClickable(false);
		getAuthcodeBtn.setEnabled(false);
		getSmsCode();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from arriving after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Requests an SMS code with type "getpwd" for the unspaced phone number.
	 */
	private void getSmsCode() {
		String loginName = phoneNumText.getText().toString().replaceAll(" ", "");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("type", "getpwd");
		params.put("mobile", loginName);
		httpClient.doPost(HTTP_SMSCODE, "/send/smscode", params);
	}
	
	/**
	 * For a code request, shows the server message and fills the prompt with the phone passed
	 * through Utility.replaceNum. A successful reset shows the message and closes the screen.
	 */
	@Override
	public void onSuccess(int flag, JSONObject json)
	{
		super.onSuccess(flag, json);
		switch(flag)
		{
		case HTTP_SMSCODE:
			AndroidUtils.Toast(FindPayPwAct.this, json.optString("msg"));
			
			String phone = phoneNumText.getText().toString().replaceAll(" ", "");
			promtText.setText(String.format(getString(R.string.find_pay_pwd_promt), Utility.replaceNum(phone)));
			break;
			
		case HTTP_FIND_PSW:
			AndroidUtils.Toast(FindPayPwAct.this, json.optString("msg"));
			finish();
			break;
			
		default:break;
		}
	}
	
	/**
	 * Sends the reset with the login password, the new pay password twice and the SMS code. Both
	 * new-password values go to the server as entered, with no local comparison.
	 */
	private void findPwd() {
		String phoneNum = phoneNumText.getText().toString().replaceAll(" ", "");
		String authcode = authcodeText.getText().toString();
		String loginPwd = loginPwdText.getText().toString();
		String newPayPwd = payPwdText.getText().toString();
		String confirmPayPwd = confirmPayPwdText.getText().toString();
		
		// This check repeats the rule that enables submit, because the phone check here runs after
		// spaces are stripped rather than on formatted length.
		if(Utility.isEmpty(phoneNum)
				|| Utility.isEmpty(authcode)
				|| Utility.isEmpty(loginPwd)
				|| Utility.isEmpty(newPayPwd)
				|| Utility.isEmpty(confirmPayPwd)) {
			AndroidUtils.Toast(FindPayPwAct.this, "相关信息不能为空");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "pay");
		params.put("password", loginPwd);
		params.put("newpassword", newPayPwd);
		params.put("newpassword2", confirmPayPwd);
		params.put("smscode", authcode);
		params.put("mobile", phoneNum);
		httpClient.doPost(HTTP_FIND_PSW, "/user/getpwd", params);
	}
	
	/**
	 * Shows the server's "errmsg" for a failed reply to either request.
	 */
	@Override
	public void onFail(int flag, JSONObject json)
	{
		super.onFail(flag, json);
		AndroidUtils.Toast(FindPayPwAct.this, json.optString("errmsg"));
	}

	/**
	 * Network failures show the message text passed to this callback.
	 */
	@Override
	public void onNetError(int flag, String msg)
	{
		super.onNetError(flag, msg);
		AndroidUtils.Toast(FindPayPwAct.this, msg);
	}
	
	/**
	 * Static and holding only a WeakReference, so queued countdown messages do not keep the
	 * activity reachable.
	 */
	private static class TimerHandler extends Handler {

		WeakReference<FindPayPwAct> mActivity;
		
		public TimerHandler(FindPayPwAct activity) {
			mActivity = new WeakReference<FindPayPwAct>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Resolves the activity whose fields the countdown updates.
			FindPayPwAct theAct = mActivity.get();

			switch (msg.what) {
			case 1:
				int currentTime = msg.arg1;
				// A positive value shows the seconds left. Zero restores the button and rewinds
				// smsCodeTime for the next request.
				if (currentTime > 0) {
					theAct.getAuthcodeBtn.setText(currentTime + "s后重试");
				} else if (currentTime == 0) {
					// Cancelling the Timer stops further ticks; nulling it lets onDestroy skip a
					// second cancel.
					if (theAct.timer != null) {
						theAct.timer.cancel();
						theAct.timer = null;
					}
					// Reset so the next request counts down from 60 again.
					theAct.smsCodeTime = 60;
					theAct.getAuthcodeBtn.setEnabled(true);
					theAct.getAuthcodeBtn.setClickable(true);
					theAct.getAuthcodeBtn.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		}
	}
}

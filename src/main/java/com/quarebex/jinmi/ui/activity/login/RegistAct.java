/*
 * Runs a four-page phone registration flow in one ViewFlipper. Page 0 takes a phone number, page 1
 * an SMS code and page 2 a password pair; page 3 is a login form for a number the server reports
 * as existing. currentStep mirrors the page shown, the nav-bar left button and the back key move
 * it backwards, and notifyHeader keeps the title and buttons in line. Clicks send requests through
 * CustomHttpClient tagged with the HTTP_* codes, and onSuccess and onFail switch on that code to
 * change page or store the result. A Timer feeds a main-thread Handler that counts down the SMS
 * resend button.
 */
package com.quarebex.jinmi.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoginInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.home.WebViewActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistAct extends BaseFragmentActivity implements View.OnClickListener
{

	private TextView titleText;
	private TextView cancleText;
	private Button getAuthCodeBtn;
	private Button step1NextStepBtn;
	private Button step2NextStepBtn;
	private ImageView authCodeImg;
	private EditText phoneNumText, authcodeText, captchaText,loginPwdText;
	private EditText pwdText, confirmPwdText;//注册
	private ViewFlipper viewFlipper;
	private TextView step2TipText, step2Tip1Text;
	private CustomHttpClient httpClient;
	/**
	 * Page shown in the ViewFlipper: 0 phone entry, 1 SMS code, 2 password and confirmation, 3
	 * login for an existing number. Each page change sets this together with setDisplayedChild and
	 * notifyHeader, so back navigation reads the right step.
	 */
	private int currentStep = 0;//当前所在注册步骤
	private Timer timer;
	private TimerTask timerTask;
	private TextView forgetPwd;
	private Button loginBtn;
	/**
	 * Seconds left on the resend countdown. It is decremented on the Timer thread for each tick
	 * and set back to 60 when a countdown starts or reaches 0.
	 */
	private int smsCodeTime = 60;//验证码倒计时时间
	private ImageView backBtn;
	private LinearLayout authcodeLayout;
	private Button completeBtn;
	/**
	 * Request codes passed to CustomHttpClient and handed back as the flag argument of onSuccess
	 * and onFail, which switch on them, so all five values must stay distinct.
	 */
	private final int HTTP_REG_SMS = 41, HTTP_REG = 42,HTTP_CHECK_MOBILE=43;//短信验证码注册、点击完成注册
	private final int HTTP_LOGIN=51,HTTP_SESSION_KEY=52;
	/**
	 * Set only when GET /user/session_key succeeds. While it is empty, the login button fetches a
	 * key before posting credentials, and the captcha image URL carries this value as it stands.
	 */
	private String session_key="";
	/**
	 * The "flag" extra of the launching intent. saveLoginInfo sends the login_success broadcast
	 * only when it is empty.
	 */
	private String flag = "";
	private LoginInfoModel loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_layout);
		httpClient = new CustomHttpClient(this, this);
		flag = getIntent().getStringExtra("flag");
		// initView must come first because it looks up phoneNumText. It also registers the length
		// watcher before the space formatter, and both run again on the formatter's setText.
		initView();
		//手机号码空格
		phoneNumAddSpace(phoneNumText);
	}

	private void initView()
	{
		titleText = (TextView) findViewById(R.id.nav_main_title);
		cancleText = (TextView) findViewById(R.id.nav_left_title);
		cancleText.setText("取消");
		titleText.setText("填写手机号");
		cancleText.setVisibility(View.VISIBLE);
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		backBtn = (ImageView) findViewById(R.id.nav_left_img);
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Steps 1 and 2 go back one page and step 3 (login) returns to phone entry. Step 0
				// closes the activity with the same slide-down exit used after a successful login.
				if (currentStep == 0)
				{
					finish();
					overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
				} else if (currentStep == 1)
				{
					currentStep = 0;
					viewFlipper.setDisplayedChild(0);
					notifyHeader(0);
				}
				else if (currentStep == 2)
				{
					currentStep = 1;
					viewFlipper.setDisplayedChild(1);
					notifyHeader(1);
				}
				else if (currentStep == 3)
				{
					currentStep = 0;
					viewFlipper.setDisplayedChild(0);
					notifyHeader(0);
				}
			}
		});
		viewFlipper = (ViewFlipper) findViewById(R.id.reg_viewflipper);
		phoneNumText = (EditText) findViewById(R.id.register_step1_phone);
		step1NextStepBtn = (Button) findViewById(R.id.register_step1_next_step);
		step2Tip1Text = (TextView) findViewById(R.id.register_step2_tip);
		authcodeText = (EditText) findViewById(R.id.register_step2_phone_authcode);
		getAuthCodeBtn = (Button) findViewById(R.id.register_step2_get_sms_btn);
		step2TipText = (TextView) findViewById(R.id.register_step2_success_tip);
		step2NextStepBtn = (Button) findViewById(R.id.register_step2_next_step);

		pwdText = (EditText) findViewById(R.id.register_step3_pwd);
		confirmPwdText = (EditText) findViewById(R.id.register_step3_confirm_pwd);
		completeBtn = (Button) findViewById(R.id.register_step3_complete);
		
		loginPwdText = (EditText) findViewById(R.id.register_step4_pwd);
		loginBtn = (Button) findViewById(R.id.register_step4_login);
		forgetPwd = (TextView)findViewById(R.id.register_step4_forget_pwd);
		captchaText = (EditText) findViewById(R.id.login_authcode);
		authCodeImg = (ImageView) findViewById(R.id.login_authcode_img);
		authcodeLayout = (LinearLayout) findViewById(R.id.login_authcode_layout);
		step2Tip1Text.setOnClickListener(this);//协议
		step1NextStepBtn.setOnClickListener(this);
		getAuthCodeBtn.setOnClickListener(this);
		step2NextStepBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
		authCodeImg.setOnClickListener(this);
		phoneNumText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
			{
				int length = s.length();
				// 13 characters is 11 digits plus the two spaces phoneNumAddSpace inserts, as in
				// "138 1234 5678". The formatter's setText fires this watcher again, so the test
				// sees the spaced length.
				if (length >= 13)
				{
					step1NextStepBtn.setEnabled(true);
				} else
				{
					step1NextStepBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3)
			{
				// This sees the text before the edit. onTextChanged repeats the test on the new
				// text right after, so that later call decides the button state.
				int length = s.length();
				if (length >= 13)
				{
					step1NextStepBtn.setEnabled(true);
				} else
				{
					step1NextStepBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});
		
		loginPwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only a non-empty password is needed to enable login; account and captcha are
				// checked in onClick.
				if (s.length() > 0)
				{
					loginBtn.setEnabled(true);
				} else
				{
					loginBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0)
				{
					loginBtn.setEnabled(true);
				} else
				{
					loginBtn.setEnabled(false);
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
				// A non-empty code enables the next button. The code is not checked with the
				// server at this step; reg sends it later as smscode.
				if (s.length() > 0)
				{
					step2NextStepBtn.setEnabled(true);
				} else
				{
					step2NextStepBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0)
				{
					step2NextStepBtn.setEnabled(true);
				} else
				{
					step2NextStepBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		pwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Complete is enabled only while both password fields have text. Each field's
				// watcher tests the other field, so the order of filling does not matter; equality
				// is checked later in reg.
				if (s.length() > 0 && !Utility.isEmpty(confirmPwdText.getText().toString()))
				{
					completeBtn.setEnabled(true);
				} else
				{
					completeBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && !Utility.isEmpty(confirmPwdText.getText().toString()))
				{
					completeBtn.setEnabled(true);
				} else
				{
					completeBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		confirmPwdText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0 && !Utility.isEmpty(pwdText.getText().toString()))
				{
					completeBtn.setEnabled(true);
				} else
				{
					completeBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (s.length() > 0 && !Utility.isEmpty(pwdText.getText().toString()))
				{
					completeBtn.setEnabled(true);
				} else
				{
					completeBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void notifyHeader(int step)
	{
		// Steps 2 and 3 share a title. Step 0 shows the cancel text in place of the back arrow,
		// and any other value leaves the header unchanged.
		switch (step)
		{
		case 0:
			titleText.setText("填写手机号");
			cancleText.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.INVISIBLE);
			break;
		case 1:
			titleText.setText("填写验证码");
			cancleText.setVisibility(View.INVISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			titleText.setText("填写登录密码");
			cancleText.setVisibility(View.INVISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			break;
		case 3:
			titleText.setText("填写登录密码");
			cancleText.setVisibility(View.INVISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_authcode_img:// 刷新验证码
		{
			getAuthcodeImg();
			break;
		}
		case R.id.register_step1_next_step:
			// Spaces added by phoneNumAddSpace are stripped before every request that uses the
			// number.
			String phoneNum = phoneNumText.getText().toString().replaceAll(" ", "");
			if (!Utility.isEmpty(phoneNum))
			{
				// checkPhoneNum also asks the server to send the SMS code, so the next page is
				// opened only from onSuccess or onFail.
				checkPhoneNum(phoneNum);
			} else
			{
				AndroidUtils.Toast(this, "请输入手机号");
			}
			break;
		case R.id.register_step2_get_sms_btn:
			// Manual resend: restarts the countdown and posts /send/smscode.
			smsAuthCode(true);
			break;
		case R.id.register_step2_next_step:
			String authcode = authcodeText.getText().toString();
			if (!Utility.isEmpty(authcode))
			{
				// Moves to the password page without verifying the code; the typed code travels
				// with the registration request.
				currentStep = 2;
				viewFlipper.setDisplayedChild(2);
				notifyHeader(2);
			} else
			{
				AndroidUtils.Toast(this, "请输入验证码");
			}
			break;
		case R.id.register_step3_complete:
			StatService.onEvent(this, "register", "注册");
			reg();
			break;
		case R.id.register_step4_forget_pwd:
			Intent intent2 = new Intent(this, FindLoginPwAct.class);
			startActivity(intent2);
			break;
		case R.id.register_step4_login:
			String account = phoneNumText.getText().toString().replaceAll(" ", "");
			String pwd = loginPwdText.getText().toString();
			String captcha = captchaText.getText().toString();
			// With no session_key yet, login(..., true) fetches a key first, and
			// onSuccess(HTTP_SESSION_KEY) then posts the credentials. With a key it posts
			// directly. The captcha is required only while authcodeLayout is shown, which
			// onFail(HTTP_LOGIN) controls. The stats event is logged only on the first branch.
			if(Utility.isEmpty(session_key))
			{
				if(authcodeLayout.isShown())
				{
					if(!Utility.isEmpty(account)&&!Utility.isEmpty(pwd) && !Utility.isEmpty(captcha))
					{
						StatService.onEvent(this, "login", "登陆");
						login(true,true);
					}else
					{
						AndroidUtils.Toast(this, "相关信息不能为空");
					}
				}else
				{
					if(!Utility.isEmpty(account)&&!Utility.isEmpty(pwd))
					{
						StatService.onEvent(this, "login", "登陆");
						login(false,true);
					}else
					{
						AndroidUtils.Toast(this, "相关信息不能为空");
					}
				}
			}else
			{
				if(authcodeLayout.isShown())
				{
					if(!Utility.isEmpty(account)&&!Utility.isEmpty(pwd) && !Utility.isEmpty(captcha))
					{
						login(true,false);
					}else
					{
						AndroidUtils.Toast(this, "相关信息不能为空");
					}
				}else
				{
					if(!Utility.isEmpty(account)&&!Utility.isEmpty(pwd))
					{
						login(false,false);
					}else
					{
						AndroidUtils.Toast(this, "相关信息不能为空");
					}
				}
			}
			break;
		case R.id.register_step2_tip:
			Intent intent = new Intent(this, WebViewActivity.class);
			// The agreement page address is built from the base_url value read by
			// AndroidUtils.getStringByKey.
			intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(this, "base_url")+"/mobile/pages/agreement");
			startActivity(intent);
			break;
		}
	}
	
	private void phoneNumAddSpace(EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {  
            private char[] tempChar;  
            // Length and space count of the text before an edit, taken in beforeTextChanged and
            // compared after the rebuild.
            int beforeTextLength = 0;  
            int onTextLength = 0;  
            // Set when afterTextChanged must reformat. Because it is still true while setText
            // below re-enters this watcher, the nested onTextChanged clears it and returns without
            // scheduling a second rebuild.
            boolean isChanged = false;  
  
            int location = 0;             // 记录光标的位置  
            // Holds the new text from onTextChanged. beforeTextChanged empties it each time.
            private StringBuffer buffer = new StringBuffer();  
            int konggeNumberB = 0;  
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                                      int count) {  
  
                onTextLength = s.length();  
                buffer.append(s.toString());  
                // Skips edits that leave the length unchanged and texts of three characters or
                // fewer, which need no space.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {  
                    isChanged = false;  
                    return;  
                }  
                isChanged = true;  
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                                          int after) {  
                beforeTextLength = s.length();  
                if (buffer.length() > 0) {  
                    buffer.delete(0, buffer.length());  
                }  
                konggeNumberB = 0;  
                for (int i = 0; i < s.length(); i++) {  
                    if (s.charAt(i) == ' ')  
                        konggeNumberB++;  
                }  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
                if (isChanged) {  
                    // The cursor is read before the rebuild so it can later be moved past inserted
                    // spaces.
                    location = mEditText.getSelectionEnd();  
                    int index = 0;  
                    // Removes every space, leaving only the typed characters.
                    while (index < buffer.length()) {  
                        if (buffer.charAt(index) == ' ') {  
                            buffer.deleteCharAt(index);  
                        } else {  
                            index++;  
                        }  
                    }  
  
                    index = 0;  
                    int konggeNumberC = 0;  
                    // Inserting at index 3 and then at index 8 (which counts the first space)
                    // gives 3-4-4 groups, so "13812345678" becomes "138 1234 5678". The loop stops
                    // at the buffer length, so a space appears only after a fourth character:
                    // deleting from "138 1" leaves "138 ", which rebuilds to "138".
                    while (index < buffer.length()) {  
                        if (index == 3 || index == 8) {  
                            buffer.insert(index, ' ');  
                            konggeNumberC++;  
                        }  
                        index++;  
                    }  
  
                    // Typing a fourth digit turns "138" into "1381". There were 0 spaces before
                    // and 1 after, so the cursor moves from 4 to 5, behind the new digit in "138
                    // 1". When spaces are removed, the cursor is not moved back.
                    if (konggeNumberC > konggeNumberB) {  
                        location += (konggeNumberC - konggeNumberB);  
                    }  
  
                    tempChar = new char[buffer.length()];  
                    buffer.getChars(0, buffer.length(), tempChar, 0);  
                    String str = buffer.toString();  
                    // Clamped to the text bounds because setSelection fails for an index outside
                    // the text.
                    if (location > str.length()) {  
                        location = str.length();  
                    } else if (location < 0) {  
                        location = 0;  
                    }  
  
                    // This setText fires all watchers on the field again, including this one; the
                    // isChanged guard above stops a second rebuild.
                    mEditText.setText(str);  
                    Selection.setSelection(mEditText.getText(), location);    
                    isChanged = false;  
                }  
            }  
        });  
	}
	
	/**
	 * 登陆系统
	 */
	private void login(boolean isNeedAuthcode, boolean isNeedSessionKey)
	{
		String account = phoneNumText.getText().toString().replace(" ", "");
		String psw = loginPwdText.getText().toString();
		String authCode = captchaText.getText().toString();
		// When a key is needed, only the key is requested here. onSuccess(HTTP_SESSION_KEY) then
		// calls login(false, false), which reads the fields again at that time.
		if (isNeedSessionKey)
		{
			httpClient.doGet(HTTP_SESSION_KEY, "/user/session_key", null);
		} else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("account", account);
			params.put("password", psw);
			// The captcha is sent only when the caller asks for it, which depends on whether
			// authcodeLayout is visible.
			if (isNeedAuthcode)
				params.put("captcha", authCode);
			httpClient.doPost(HTTP_LOGIN, "/user/auth", params);
		}
	}
	
	/**
	 * 检测手机号是否可注册
	 */
	private void checkPhoneNum(String phoneNum)
	{
		// On success the SMS page opens and the countdown starts; an errmsg of "已存在" opens the
		// login page instead (see onFail).
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("value", phoneNum);
		params.put("sendcode", "1");//1：给手机号发送验证码
		params.put("type", "mobile");
		httpClient.doPost(HTTP_CHECK_MOBILE, "/user/check", params);
	}
	
	/**
	 * 获取验证码图片
	 */
	private void getAuthcodeImg()
	{
		String url = AndroidUtils.getStringByKey(this, "base_url") + "/get/captcha" + "?session_key=" + session_key;
		// ImageLoader loads the image asynchronously into authCodeImg. Tapping the image calls
		// this again to refresh it.
		ImageLoader.getInstance().displayImage(url, authCodeImg);
	}
	
	/**
	 * 验证码倒计时
	 */
	private void smsAuthCode(final boolean isSend)
	{
		// Countdown for the resend button. The task fires at once and then every 1000 ms, posting
		// 60, 59, … 0. The button stays disabled until the handler sees 0. isSend is false when
		// checkPhoneNum has already caused a code to be sent.
		// A countdown still running from an earlier pass is stopped, and the new one starts at 60.
		if (timer != null)
		{
			timer.cancel();
		}
		smsCodeTime = 60;
		timer = new Timer();
		if (timerTask != null)
		{
			timerTask.cancel();
		}
		timerTask = new TimerTask()
		{
			public void run()
			{
				Message message = new Message();
				message.what = 1;
				// Post-decrement sends the current value and then lowers it, so the tick that
				// fires at once shows 60. This runs on the Timer thread, so the button is changed
				// only in timerHandler.
				message.arg1 = smsCodeTime--;
				timerHandler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 0, 1000);
		getAuthCodeBtn.setClickable(false);
		getAuthCodeBtn.setEnabled(false);
		if (isSend)
		{
			getSmsCode();
		}
	}
	
	/**
	 * 获取短信验证码接口
	 */

	private void getSmsCode()
	{
		// The SMS request uses type "reg" and the number without spaces.
		String phoneNum = phoneNumText.getText().toString().replaceAll(" ", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "reg");
		params.put("mobile", phoneNum);
		httpClient.doPost(HTTP_REG_SMS, "/send/smscode", params);
	}
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on that thread's looper; Timer ticks reach the views only through it.
	 */
	private Handler timerHandler = new Handler()//倒计时
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:// 正在倒计时
				int currentTime = msg.arg1;
				// Values below 0 can arrive if a tick runs before the timer is cancelled; both
				// branches skip them.
				if (currentTime > 0)
				{
					getAuthCodeBtn.setText(currentTime + "s后重试");
				} else if (currentTime == 0)
				{
					// At 0 the timer is stopped and the button is restored, so a new countdown can
					// start.
					if (timer != null)
					{
						timer.cancel();
						timer = null;
					}
					smsCodeTime = 60;
					getAuthCodeBtn.setEnabled(true);
					getAuthCodeBtn.setClickable(true);
					getAuthCodeBtn.setText("获取验证码");
				}

				break;
			}
		}
	};
	/**
	 * 请求成功回调
	 */
	@Override
	public void onSuccess(int flag, JSONObject data)
	{
		// This flag is the request code and hides the field of the same name inside this method.
		super.onSuccess(flag, data);
		switch (flag)
		{
		case HTTP_SESSION_KEY:
			// The key is kept in the field and in preferences, so later login taps skip fetching
			// it; the credentials are then posted.
			session_key = data.optString("session_key");
			AndroidUtils.saveStringByKey(this, "session_key", session_key);
			login(false, false);
			
			break;
		case HTTP_REG_SMS:
			step2TipText.setVisibility(View.VISIBLE);
			step2TipText.setText(String.format(getResources().getString(R.string.register_step2_send_sms_tip), phoneNumText.getText().toString().replaceAll(" ", "")));
			AndroidUtils.Toast(this, data.optString("msg"));
			break;
		case HTTP_LOGIN://登陆成功，保存信息
		{
			// Stores the returned session data. saveLoginInfo then writes the user fields and
			// finishes the activity.
			String session_keyStr = data.optString("session_key");
			String auto_pwdStr = data.optString("auto_pwd");
			AndroidUtils.saveStringByKey(this, "session_key", session_keyStr);
			AndroidUtils.saveStringByKey(this,"auto_pwd",auto_pwdStr);
			JSONObject jsonObject = data.optJSONObject("data");
			LoginInfoModel loginInfoModel = JSON.parseObject(jsonObject.toString(), LoginInfoModel.class);
			saveLoginInfo(loginInfoModel);
		}
		break;
		case HTTP_CHECK_MOBILE:
			// The number is free and the server has already sent the code because of sendcode 1,
			// so the countdown starts with isSend false and nothing more is sent.
			currentStep=1;
			viewFlipper.setDisplayedChild(1);
			notifyHeader(1);
			step2TipText.setVisibility(View.VISIBLE);
			step2TipText.setText(String.format(getResources().getString(R.string.register_step2_send_sms_tip), phoneNumText.getText().toString().replaceAll(" ", "")));
			smsAuthCode(false);
			break;
		case HTTP_REG:
			AndroidUtils.Toast(this, data.optString("msg"));
			// Stores the same session data as a login. BindBankAct starts before saveLoginInfo
			// finishes this activity, so bank binding opens next.
			String session_keyStr = data.optString("session_key");
			String auto_pwdStr = data.optString("auto_pwd");
			AndroidUtils.saveStringByKey(this, "session_key", session_keyStr);
			AndroidUtils.saveStringByKey(this,"auto_pwd",auto_pwdStr);
			JSONObject jsonObject = data.optJSONObject("data");
			loginInfo = JSON.parseObject(jsonObject.toString(), LoginInfoModel.class);
			Intent intent = new Intent(this,BindBankAct.class);
			startActivity(intent);
			saveLoginInfo(loginInfo);
			break;
		}
	}
	
	/**
	 * 保存登录信息
	 * @param loginInfo
	 */
	private void saveLoginInfo(LoginInfoModel loginInfo)
	{
		// Writes the user id, name, login state and the unspaced phone number, then closes with
		// the slide-down exit.
		AndroidUtils.saveStringByKey(this, "uid", loginInfo.getUid());
		AndroidUtils.saveStringByKey(this, "uname", loginInfo.getUname());
		AndroidUtils.saveBooleanByKey(this, "loginState", true);
		AndroidUtils.saveStringByKey(this, "account",phoneNumText.getText().toString().replaceAll(" ", ""));
		if (Utility.isEmpty(flag))
			sendBroadcast(new Intent("login_success"));
		finish();
		overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
	}

	/**
	 * 注册
	 */
	private void reg()
	{
		String phone = phoneNumText.getText().toString().replaceAll(" ", "");
		String pwd = pwdText.getText().toString();
		String confirmPwd = confirmPwdText.getText().toString();
		String auth = authcodeText.getText().toString();
		// An empty or mismatched pair only shows a toast, and no request is sent.
		if (!Utility.isEmpty(pwd) && !Utility.isEmpty(confirmPwd))
		{
			if (pwd.equals(confirmPwd))
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				params.put("password", pwd);
				params.put("smscode", auth);
				httpClient.doPost(HTTP_REG, "/user/reg", params);
			} else
			{
				AndroidUtils.Toast(this, "两次输入的密码不一致");
			}
		} else
		{
			AndroidUtils.Toast(this, "请输入密码");
		}
	}
	
	@Override
	public void onFail(int flag, JSONObject data)
	{
		super.onFail(flag, data);
		switch (flag)
		{
		case HTTP_REG_SMS:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			break;
		case HTTP_CHECK_MOBILE:
			// An errmsg of "已存在" means the number is registered, so the login page opens in place
			// of an error toast.
			if(data.optString("errmsg").equals("已存在"))
			{
				viewFlipper.setDisplayedChild(3);
				currentStep = 3;
				notifyHeader(3);
			}
			else
			{
				AndroidUtils.Toast(this, data.optString("errmsg"));
			}
			break;
			
		case HTTP_REG:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			break;
		case HTTP_LOGIN:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			// When the response has use_captcha, the captcha row is shown and its image loaded,
			// which makes onClick require a captcha; otherwise the row is hidden.
			if (data.has("use_captcha"))
			{
				authcodeLayout.setVisibility(View.VISIBLE);
				getAuthcodeImg();
			} else
			{
				authcodeLayout.setVisibility(View.GONE);
			}
			break;
		case HTTP_SESSION_KEY:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			break;
		}
	}
	@Override
	public void onNetError(int flag, String error)
	{
		super.onNetError(flag, error);
		// A network error on any request only shows the message; the page does not change.
		AndroidUtils.Toast(this, error);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the countdown, so no more ticks are posted to timerHandler after destroy.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In steps 1 and 2 the back key moves one step back and is consumed, and step 3 goes back
		// to step 0. Step 0 falls through to super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (currentStep == 0)
			{
				finish();
				overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
			} else if (currentStep == 1)
			{
				currentStep = 0;
				viewFlipper.setDisplayedChild(0);
				notifyHeader(0);
				return true;
			}
			else if (currentStep == 2)
			{
				currentStep = 1;
				viewFlipper.setDisplayedChild(1);
				notifyHeader(1);
				return true;
			}
			else if (currentStep == 3)
			{
				currentStep = 0;
				viewFlipper.setDisplayedChild(0);
				notifyHeader(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

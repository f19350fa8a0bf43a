/*
 * Lets the user create a gesture lock, turn it on or off, and change it, and asks for the account
 * password again before the switch or the change takes effect. onResume reads "lock_key" from the
 * "lock" preferences and shows either the create row alone or the switch row, with the change row
 * shown only while "psw_status" is true. Flipping the switch or tapping the change row opens
 * showPswDialog with a request flag, and login posts the password to "/user/auth" under that flag.
 * onSuccess then saves the session and the new switch state, or opens
 * CreateGesturePasswordActivity; onFail may add a captcha row that later requests send.
 */
package com.quarebex.jinmi.ui.activity.myProf.gesturePwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoginInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.view.switchbtn.UISwitchButton;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 手势密码设置页面
 * 
 */
public class GesturePwdAct extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CustomHttpClient httpClient;
	private UISwitchButton pswCb;
	private RelativeLayout changPswLayout, switchPswLayout, setPswLayout;
	private LinearLayout authcodeLayout;
	private ImageView authcodeImg;
	private EditText pswText, authcodeText;
	private Dialog pswDialog;
	private LoginInfoModel loginInfo;
	/**
	 * isFirst blocks the password dialog until onResume has found a stored pattern and set the
	 * switch from the saved flag; isBack blocks it while the cancel handler flips the switch back
	 * in code.
	 */
	private boolean isFirst = true, isBack = false;
	/**
	 * Request flags given to httpClient.doPost and passed back to onSuccess and onFail, so one
	 * endpoint can serve both dialogs and the reply still knows which action asked for it.
	 */
	private final int HTTP_LOGIN = 21, CHANG_PSW=22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_pwd_layout);
		httpClient = new CustomHttpClient(this, this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 根据本地是否保存有手势密码，切换显示的设置项
		SharedPreferences preferences = getSharedPreferences("lock",MODE_PRIVATE);
		String patternStr = preferences.getString("lock_key", null);
		if (patternStr == null) {
			setPswLayout.setVisibility(View.VISIBLE);
			switchPswLayout.setVisibility(View.GONE);
			changPswLayout.setVisibility(View.GONE);
		}else {
			setPswLayout.setVisibility(View.GONE);
			switchPswLayout.setVisibility(View.VISIBLE);
			// While the password dialog is open the toggle waits for it, so the switch is left
			// as the user set it.
			if (pswDialog == null || !pswDialog.isShowing())
				pswCb.setChecked(AndroidUtils.getBooleanByKey(this, "psw_status"));
			// The change row follows the saved flag, not the switch, so a flip that was never
			// confirmed does not reveal it.
			if (AndroidUtils.getBooleanByKey(this, "psw_status")) {
				changPswLayout.setVisibility(View.VISIBLE);
			}else {
				changPswLayout.setVisibility(View.GONE);
			}
			// Cleared only when a pattern exists, so with no stored pattern no switch change can
			// open the dialog.
			isFirst = false;
		}
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch (flag) {
		// Reached after a switch flip was confirmed by password; the switch already shows the
		// state the user picked, so that state is what gets reported and saved below.
		case HTTP_LOGIN:
			String sessionKey = data
					.optString("session_key");
			String autoPwd = data.optString("auto_pwd");
			JSONObject jsonObject = data
					.optJSONObject("data");
			loginInfo = JSON.parseObject(jsonObject.toString(),
					LoginInfoModel.class);
			// 保存登录用户信息、autoPwd、session_key到SharedPreferences
			AndroidUtils.saveStringByKey(this, "session_key",
					sessionKey);
			AndroidUtils.saveStringByKey(this, "auto_pwd",
					autoPwd);
			Logs.v("mickey", "loginInfo=" + loginInfo.toString());
			saveLoginInfo(loginInfo);
			pswDialog.dismiss();
			if (pswCb.isChecked()) {
				AndroidUtils.Toast(this, "打开成功");
				changPswLayout.setVisibility(View.VISIBLE);
				
			}else {
				AndroidUtils.Toast(this, "关闭成功");
				changPswLayout.setVisibility(View.GONE);
			}
			// psw_status is written only here, after the server accepts the password, so a
			// cancelled or failed dialog leaves the stored flag as it was.
			AndroidUtils.saveBooleanByKey(this, "psw_status", pswCb.isChecked());
			break;
		case CHANG_PSW:
			// 通过验证，跳转到修改手势密码页面
			pswDialog.dismiss();
			Intent intent = new Intent(this,CreateGesturePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_slide_up,R.anim.enter_hold_view);
			break;

		default:
			break;
		}
	}

	/**
	 * 保存登录用户信息到本地
	 * 
	 * @param lf
	 */
	private void saveLoginInfo(LoginInfoModel lf) {
		AndroidUtils.saveStringByKey(this, "uid", lf.getUid());
		AndroidUtils.saveStringByKey(this, "uname",
				lf.getUname());
		AndroidUtils.saveBooleanByKey(this, "loginState", true);
	}

	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		// Any "use_captcha" key in the reply shows the captcha row. Without it the row is made
		// INVISIBLE, which makes isShown false, so the next confirm sends no captcha.
		String errmsg = data.optString("errmsg");
		AndroidUtils.Toast(this, errmsg);
		if (data.has("use_captcha")) {
			authcodeLayout.setVisibility(View.VISIBLE);
			getAuthCodeImg();
		} else {
			authcodeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取验证码图片
	 */
	private void getAuthCodeImg() {
		// Points the image loader at base_url plus "/get/captcha" with the saved session_key as
		// the query. For example, base "B" and key "k" load "B/get/captcha?session_key=k". Tapping
		// the image calls this again to fetch a new captcha.
		String baseUrl = AndroidUtils.getStringByKey(this,
				"base_url");
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_key", AndroidUtils
				.getStringByKey(this, "session_key"));
		String changeUrlString = new StringBuffer(baseUrl).append(
				"/get/captcha").append(parseGetURL(params))
				.toString();
		Logs.v("mickey", "url-----" + baseUrl + "/get/captcha");
		ImageLoader.getInstance().displayImage(changeUrlString, authcodeImg);
	}

	/**
	 * 拼接get方式url
	 * 
	 * @param params
	 * @return
	 */
	private String parseGetURL(Map<String, String> params) {
		// Returns "" for a null map. Otherwise it joins the entries as "?k=v&k=v" in the map's
		// iteration order and removes the last "&"; for example {a=1} gives "?a=1". Keys and
		// values are inserted as given.
		String url = "";
		if (params != null) {
			StringBuffer sb = new StringBuffer("?");
			Set<Map.Entry<String, String>> entrys = params.entrySet();
			for (Map.Entry<String, String> entry : entrys) {
				sb.append(entry.getKey()).append("=").append(entry.getValue())
						.append("&");
			}
			sb.deleteCharAt(sb.lastIndexOf("&"));
			url = sb.toString();
		}
		return url;
	}

	@Override
	public void onNetError(int flag, String msg) {
		super.onNetError(flag, msg);
		AndroidUtils.Toast(this, msg);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("手势密码");
		RelativeLayout navLeftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		navLeftBtn.setClickable(true);
		ImageView image = (ImageView) findViewById(R.id.nav_left_img);
		image.setVisibility(View.VISIBLE);
		// The back area of the navigation bar only closes this screen.
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GesturePwdAct.this.finish();
			}
		});
		pswCb = (UISwitchButton) findViewById(R.id.gesture_psw_cb);
		changPswLayout = (RelativeLayout) findViewById(R.id.gesture_psw_change_psw_layout);
		switchPswLayout = (RelativeLayout) findViewById(R.id.gesture_psw_switch_layout);
		setPswLayout = (RelativeLayout) findViewById(R.id.gesture_psw_set_psw_layout);
		// One listener serves both rows: onClick tells them apart by view id.
		pswCb.setOnCheckedChangeListener(this);
		changPswLayout.setOnClickListener(this);
		setPswLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing an existing pattern needs the account password first; the CHANG_PSW reply opens
		// the create screen.
		case R.id.gesture_psw_change_psw_layout:
			showPswDialog(CHANG_PSW);
			break;
		case R.id.gesture_psw_set_psw_layout:
			//未设置手势密码，开启提示创建手势密码
			creatGesturePwdDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启创建手势密码界面提示dialog
	 */
	private void creatGesturePwdDialog() {
		// Only asks for confirmation; the new pattern is saved by CreateGesturePasswordActivity,
		// and onResume picks up its "lock_key" when the user comes back.
		new AlertDialog.Builder(this)
		.setMessage("是否创建手势密码？")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						// 创建手势密码
						Intent intent = new Intent(
								GesturePwdAct.this,
								CreateGesturePasswordActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create()
		.show();
	}

	/**
	 * 登录请求
	 */
	private void login(boolean isNeedAuthcode,int flag) {
		// The account comes from saved preferences and the password from the current dialog. Both
		// must be non-empty, or a toast is shown and nothing is sent. The two flags post the same
		// path and parameters and differ only in the flag echoed back; any other flag sends
		// nothing.
		String phoneNum = AndroidUtils.getStringByKey(GesturePwdAct.this,
				"account");
		String password = pswText.getText().toString();
		if (!Utility.isEmpty(phoneNum) && !Utility.isEmpty(password)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", phoneNum);
			params.put("password", password);
			if (isNeedAuthcode) {
				params.put("captcha", authcodeText
						.getText().toString());
			}
			if (flag == HTTP_LOGIN) {
				httpClient.doPost(HTTP_LOGIN, "/user/auth", params);
			}else if (flag == CHANG_PSW) {
				httpClient.doPost(CHANG_PSW, "/user/auth", params);
			}
			
		} else {
			AndroidUtils.Toast(GesturePwdAct.this, "密码不能为空");
		}
	}

	/**
	 * 验证登录密码提示框
	 */
	private void showPswDialog(final int flag) {
		// Builds a new dialog on every call and overwrites the pswDialog, pswText and captcha
		// fields, so the request and reply handlers always act on the latest dialog. It cannot be
		// dismissed from outside, so it closes only through cancel or a successful reply.
		pswDialog = new Dialog(this, R.style.PswDialog);
		View pswView = LayoutInflater.from(this).inflate(
				R.layout.gesture_psw_dialog, null);
		pswDialog.setContentView(pswView);
		TextView cancleText, confirmText;
		TextView accountText;
		cancleText = (TextView) pswView.findViewById(R.id.gesture_psw_cancle);
		confirmText = (TextView) pswView
				.findViewById(R.id.gesture_psw_confirm);
		accountText = (TextView) pswView
				.findViewById(R.id.gesture_psw_dialog_account);
		pswText = (EditText) pswView
				.findViewById(R.id.gesture_psw_dialog_psw);
		authcodeLayout = (LinearLayout) pswView
				.findViewById(R.id.gesture_psw_authcode_layout);
		authcodeText = (EditText) pswView
				.findViewById(R.id.gesture_psw_dialog_authcode);
		authcodeImg = (ImageView) pswView
				.findViewById(R.id.gesture_psw_dialog_authcode_icon);
		// Shows the saved account after passing it through Utility.replaceNum2.
		accountText.setText(Utility
				.replaceNum2(AndroidUtils.getStringByKey(this,
						"account")));
		cancleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pswDialog.dismiss();
				// 只有开关切换弹出的对话框取消时才还原开关状态
				if (flag == HTTP_LOGIN) {
					// Raised around the revert so that onCheckedChanged, fired by this setChecked,
					// does not open another dialog.
					isBack = true;
					pswCb.setChecked(!pswCb.isChecked());
					isBack = false;
				}
			}
		});
		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Whether the captcha field is sent depends on onFail having shown the captcha
				// row.
				if (authcodeLayout.isShown()) {
					login(true,flag);
				} else {
					login(false,flag);
				}
			}
		});
		authcodeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getAuthCodeImg();
			}
		});
		Window dialogWindow = pswDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		// The width is 80% of the screen and the height is three quarters of that width. For
		// example, a 1080 px screen gives 864 by 648. alpha 0.7 makes the whole window partly
		// see-through.
		lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕80%
		lp.height = lp.width * 3 / 4;
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);
		pswDialog.setCancelable(false);
		pswDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Any change to the switch opens the password dialog in HTTP_LOGIN mode, except the
		// initial sync and the cancel revert, which the two flags screen out.
		if (!isFirst && !isBack) {
			showPswDialog(HTTP_LOGIN);
		}

	}
}

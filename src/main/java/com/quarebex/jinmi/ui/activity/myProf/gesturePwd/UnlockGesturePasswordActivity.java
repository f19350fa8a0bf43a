/*
 * A blocking unlock screen that compares a drawn pattern with the one stored under "lock_key" in
 * the "lock" preferences and finishes when they match. With no stored pattern it closes at once,
 * and the back key is swallowed, so matching is the usual way out. Patterns of four or more cells
 * that don't match count toward a limit of five. Reaching the fifth, choosing "forget" or choosing
 * another account all lead to clearLoginInfo, which clears the saved login values and the whole
 * "lock" file and then opens RegistAct.
 */
package com.quarebex.jinmi.ui.activity.myProf.gesturePwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.ui.view.pswLock.LockPatternUtils;
import com.quarebex.jinmi.ui.view.pswLock.LockPatternView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

public class UnlockGesturePasswordActivity extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	private TextView forgetPswText, otherAccountLoginText,phoneNumText;
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private Animation mShakeAnim;
	private Handler mHandler = new Handler();
	/**
	 * Counts only mismatches of at least four cells, for this activity instance; no shown code
	 * resets it.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * The decoded stored pattern. List.equals needs the same size and equal cells in the same
	 * order, so the same cells drawn in another order don't match.
	 */
	private List<LockPatternView.Cell> lockPattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		initView();
		// Assigned here in onCreate because clearLoginInfo later clears this same preferences
		// object.
		preferences = getSharedPreferences("lock", MODE_PRIVATE);
        String patternStr = preferences.getString("lock_key", null);
        //如果本地密码记录为空，则不用解锁，直接关闭
        if (patternStr == null) {
            finish();
            overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
        } else {
            lockPattern = LockPatternUtils.stringToPattern(patternStr);
        }
        
    }
	
	/**
	 * Consuming KEYCODE_BACK by returning true keeps the user from backing out past the lock.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView
				.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this,
				R.anim.shake_x);
		forgetPswText = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		otherAccountLoginText = (TextView) findViewById(R.id.gesturepwd_unlock_other_account);
		phoneNumText = (TextView) findViewById(R.id.gesturepwd_unlock_phone_num);
		// The masked account line is filled only when an account is saved; otherwise the layout's
		// own text stays.
		if (!Utility.isEmpty(AndroidUtils.getStringByKey(this, "account"))) {
			phoneNumText.setText(Utility.replaceNum2(AndroidUtils.getStringByKey(this, "account")));
		}
		
		forgetPswText.setOnClickListener(this);
		otherAccountLoginText.setOnClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posted 2 s after a wrong or too-short pattern to clear the drawing. onPatternStart and
	 * onPatternCleared remove it so that a pending clear can't wipe a new stroke.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {

			if (pattern != null) {
				// 如果解锁图案正确，finish
				if (pattern.equals(lockPattern)) {
					finish();
					overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
				} else {
					mLockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Patterns shorter than four cells only get a toast and don't use up an
					// attempt.
					if (pattern.size() >= 4) {
						// 如果解锁图案不正确
						mFailedPatternAttemptsSinceLastTimeout++;
						// retry goes 4, 3, 2, 1, 0 over five mismatches. At 0 the blocking dialog
						// opens while the header still shows "0". Beyond that retry is negative
						// and the header is no longer updated.
						int retry = 5
								- mFailedPatternAttemptsSinceLastTimeout;
						if (retry >= 0) {
							if (retry == 0) {
								errmsgDialog();
							}
							mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
							mHeadTextView.setTextColor(Color.RED);
							mHeadTextView.startAnimation(mShakeAnim);
							mLockPatternView.postDelayed(mClearPatternRunnable,
									2000);
						} 

					} else {
						AndroidUtils.Toast(
								UnlockGesturePasswordActivity.this,
								"输入长度不够，请重试");
						mLockPatternView.postDelayed(mClearPatternRunnable,
								2000);
					}
				}
			}

		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
		}
	};

	/**
	 * 手势密码连续输错5次的提示dialog
	 */
	private void errmsgDialog() {
		// Not cancelable, and its only button logs the user out, so after five failures the lock
		// can't be kept.
		new AlertDialog.Builder(this)
				.setMessage("你已连续5次输错手势，手势解锁已关闭，请重新登录。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								clearLoginInfo(true);
							}
						}).setCancelable(false).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesturepwd_unlock_forget:
			showForgetPswDialog();
			break;
		case R.id.gesturepwd_unlock_other_account:
			// Leaves straight for the login screen without a confirmation dialog, unlike "forget".
			clearLoginInfo(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 忘记手势密码的提示dialog
	 */
	private void showForgetPswDialog() {
		new AlertDialog.Builder(this)
		.setMessage("忘记手势密码，要重新登录")
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				})
		.setPositiveButton("重新登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						clearLoginInfo(true);
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * 清除登录用户信息
	 * @param isError
	 */
	private void clearLoginInfo(boolean isError){
		// 重置“已登录”状态
		AndroidUtils.saveBooleanByKey(this,
				"loginState", false);
		// 清除本地保存的用户信息
		AndroidUtils
				.deleteStringByKey(this, "uid");
		// Together with loginState and uid above, this clears every login value that GesturePwdAct
		// saves after "/user/auth", plus "account".
		AndroidUtils.deleteStringByKey(this,
				"uname");
		AndroidUtils.deleteStringByKey(this,
				"session_key");
		AndroidUtils.deleteStringByKey(this,
				"auto_pwd");
		AndroidUtils.deleteStringByKey(this,
				"account");
		// 清除本地保存的手势密码
		preferences.edit().clear().commit();
		// 跳转到登录页面
		Intent intent = new Intent(UnlockGesturePasswordActivity.this, RegistAct.class);
		// Opens the login screen and finishes this one so the lock screen can't be returned to.
		// Because the "lock" file was cleared, a later onCreate here finds no pattern and closes
		// at once.
		startActivity(intent);
		finish();			
		overridePendingTransition(R.anim.enter_slide_up, R.anim.enter_hold_view);
	}
}

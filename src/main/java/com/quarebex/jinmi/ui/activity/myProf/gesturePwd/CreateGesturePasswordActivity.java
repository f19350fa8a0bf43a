package com.quarebex.jinmi.ui.activity.myProf.gesturePwd;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.view.pswLock.LockPatternUtils;
import com.quarebex.jinmi.ui.view.pswLock.LockPatternView;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码: draw a pattern of at least 4 dots, then draw it again to confirm. The confirmed
 * pattern is saved to "lock"/"lock_key", the gesture lock is turned on (psw_status) and the screen
 * closes. Used both to create and to change the gesture.
 */
public class CreateGesturePasswordActivity extends BaseFragmentActivity {
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private ColorStateList mHeadTextColor;
	/** The first pattern, kept while the user draws the confirmation; null at the first step. */
	private List<LockPatternView.Cell> mChosenPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		mHeadTextColor = mHeadTextView.getTextColors();
		mHeadTextView.setText(R.string.lockpattern_recording_intro_header);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Shows a warning in red, leaves the wrong pattern on screen for 2 s, then clears it.
	 */
	private void showWrong(int textId) {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHeadTextView.setText(textId);
		mHeadTextView.setTextColor(Color.RED);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeadTextView.setText(R.string.lockpattern_recording_inprogress);
			mHeadTextView.setTextColor(mHeadTextColor);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mChosenPattern == null) {
				if (pattern.size() < 4) {
					showWrong(R.string.lockpattern_recording_incorrect_too_short);
				} else {
					mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
					mHeadTextView.setText(R.string.lockpattern_need_to_confirm);
					mLockPatternView.clearPattern();
				}
			} else if (pattern.equals(mChosenPattern)) {
				LockPatternUtils.saveLockPattern(CreateGesturePasswordActivity.this, pattern);
				AndroidUtils.saveBooleanByKey(CreateGesturePasswordActivity.this, "psw_status", true);
				setResult(RESULT_OK);
				finish();
			} else {
				// A different confirmation starts over from the first pattern.
				mChosenPattern = null;
				showWrong(R.string.lockpattern_need_to_unlock_wrong);
			}
		}
	};
}

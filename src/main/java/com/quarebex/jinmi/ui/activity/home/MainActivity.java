/*
 * Hosts four tab fragments (home, loan list, profile, more) in one container and switches between
 * them with a RadioGroup. onCreate builds the fragment list, reads the app version, adds the home
 * fragment, registers a broadcast receiver, may open the gesture unlock screen, and posts a
 * version check. A tab change adds the fragment if needed, or otherwise calls its onResume
 * directly, then shows it and hides the rest. HomeFragment reads currentFragPos to decide whether
 * to load. Broadcasts check a tab, and that drives the same switching path.
 */
package com.quarebex.jinmi.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.loanList.LoanListFragment;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.ui.activity.more.MoreFragment;
import com.quarebex.jinmi.ui.activity.myProf.MyProfFragment;
import com.quarebex.jinmi.ui.activity.myProf.gesturePwd.UnlockGesturePasswordActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.LoadApkUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener
{

	private RadioGroup mRadioGroup;

	private RadioButton homeRb;
	private RadioButton loanListRb;
	private RadioButton moreRb;
	private RadioButton myProfRb;
	private RadioButton selectedRb;
	private CustomHttpClient httpClient;
	/**
	 * Request tag for the version check, matched in onSuccess.
	 */
	private final int HTTP_CHECK_VERSION = 20;// 更新版本号
	/**
	 * List order is the tab position: 0 home, 1 loan list, 2 profile, 3 more.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Set before each switch, so a fragment's onResume can tell which tab is selected.
	 */
	private int currentFragPos = 0;
	private String version = "1.0.0";

	private void registerBroadCast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		filter.addAction("login_out");
		filter.addAction("change_to_tab_loan_list");
		registerReceiver(loginStateReceiver, filter);
	}

	/**
	 * Checking a radio button fires onCheckedChanged, so each broadcast switches the visible
	 * fragment as a tap would.
	 */
	private BroadcastReceiver loginStateReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("login_success"))
			{
				myProfRb.setChecked(true);
			}
			else if (action.equals("login_out"))
			{

				homeRb.setChecked(true);
			}
			else if (action.equals("change_to_tab_loan_list"))
			{
				loanListRb.setChecked(true);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		// initFragments must run before initView, which adds fragments.get(0).
		initFragments();
		initData();
		initView();
		// Registered once, as onDestroy unregisters it once.
		registerBroadCast();
		entryIntoPswActivity();
		checkVersion();
	}

	private void initData()
	{
		httpClient = new CustomHttpClient(this, this);
		version = ((QuarebexApplication) getApplication()).getVersionName();
	}

	private void checkVersion()
	{
		// The request is sent on every activity creation.
		httpClient.doPost(HTTP_CHECK_VERSION, "/mobile/version", null, false);
	}

	@Override
	public void onSuccess(int flag, JSONObject data)
	{
		switch (flag)
		{
		case HTTP_CHECK_VERSION:
			String versionUrl = data.optString("url");
			String serverVersion = data.optString("version");
			String describe = data.optString("feature");
			// An answer without a download url never shows the dialog.
			if (Utility.isEmpty(versionUrl))
			{
				return;
			}
			// Any string difference counts as an update: local "1.0.0" against server "1.0.1"
			// shows the dialog, and so does server "0.9".
			boolean isUpdate = !version.equals(serverVersion);
			if (!Utility.isEmpty(serverVersion) && isUpdate)
			{
				LoadApkUtils.showUpdateDialog(this, versionUrl, describe);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFail(int flag, JSONObject data)
	{

	}

	@Override
	public void onNetError(int flag, String error)
	{

	}

	/**
	 * The gesture unlock screen opens only when the user is logged in and psw_status is true.
	 */
	private void entryIntoPswActivity()
	{
		if (AndroidUtils.getBooleanByKey(this, "loginState"))
		{
			if (AndroidUtils.getBooleanByKey(this, "psw_status"))
			{
				Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_slide_up, R.anim.enter_hold_view);
			}
		}
	}

	private void initFragments()
	{
		fragments.add(new HomeFragment());
		fragments.add(new LoanListFragment());
		fragments.add(new MyProfFragment());
		fragments.add(new MoreFragment());
	}

	private void initView()
	{
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		homeRb = (RadioButton) findViewById(R.id.main_home_tab);
		loanListRb = (RadioButton) findViewById(R.id.main_loan_list_tab);
		myProfRb = (RadioButton) findViewById(R.id.main_my_prof_tab);
		moreRb = (RadioButton) findViewById(R.id.main_more_tab);
		// Starts as home, matching the fragment added just below.
		selectedRb = homeRb;
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragments.get(0), fragments.get(0).getClass().getName())
				.commitAllowingStateLoss();

		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.main_home_tab:
			selectedRb = homeRb;
			currentFragPos = 0;
			onTabchecked(0);
			break;
		case R.id.main_loan_list_tab:
			selectedRb = loanListRb;
			currentFragPos = 1;
			onTabchecked(1);
			break;
		case R.id.main_my_prof_tab:
			// When logged out, the registration screen opens and the tab state is left unchanged.
			if (AndroidUtils.getBooleanByKey(this, "loginState"))
			{
				selectedRb = myProfRb;
				currentFragPos = 2;
				onTabchecked(2);
			}
			else
			{
				Intent intent = new Intent(this, RegistAct.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_slide_up, R.anim.enter_hold_view);
			}
			// Re-checks the tab selected before. When logged out, this moves the group back and
			// fires onCheckedChanged again for that tab. When logged in, the profile button is
			// already checked, so this has no effect.
			selectedRb.setChecked(true);
			break;
		case R.id.main_more_tab:
			selectedRb = moreRb;
			currentFragPos = 3;
			onTabchecked(3);
			break;
		default:
			break;
		}

	}

	private void onTabchecked(int pos)
	{
		Fragment fragment = fragments.get(pos);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (fragment.isAdded())
		{
			// Showing a hidden fragment does not resume it, so onResume is called here to reload
			// its data. currentFragPos is already set at this point.
			fragment.onResume();
		}
		else
		{
			ft.add(R.id.main_content, fragment, fragment.getClass().getName());
		}
		showTab(pos);
		ft.commitAllowingStateLoss();
	}

	public int getCurrentFragPos()
	{
		Logs.v("mickey", "--------------------------");
		return currentFragPos;
	}

	/**
	 * Builds and commits one transaction per fragment, showing the one at pos and hiding each of
	 * the others.
	 */
	private void showTab(int pos)
	{
		for (int i = 0; i < fragments.size(); i++)
		{
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (pos == i)
			{
				ft.show(fragment);
			}
			else
			{
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}

	}

	/**
	 * Time of the last unanswered back press. At 0 the gap is always large, so the first press
	 * only warns.
	 */
	private long oldTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			long currentTime = System.currentTimeMillis();
			// 两秒内再次按返回键则退出
			if (currentTime - oldTime < 2000L)
			{
				// Other listeners get a "finish" broadcast before this activity closes.
				Intent intent = new Intent("finish");
				sendBroadcast(intent);
				finish();
			}
			else
			{
				oldTime = currentTime;
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			}
			// The back key is always consumed, and any other key returns false.
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the single registration in onCreate.
		unregisterReceiver(loginStateReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}

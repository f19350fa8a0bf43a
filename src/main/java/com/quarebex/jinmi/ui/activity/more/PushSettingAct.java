package com.quarebex.jinmi.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.pushService.PushService;
import com.quarebex.jinmi.ui.view.switchbtn.UISwitchButton;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

/**
 * Turns push messages on or off. This is the only writer of the "push_setting" preference that
 * the application, PushService and the boot receiver read.
 */
public class PushSettingAct extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting_layout);

		((TextView) findViewById(R.id.nav_main_title)).setText("推送设置");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		UISwitchButton pushCb = (UISwitchButton) findViewById(R.id.push_setting_cb);
		// The stored value is shown before the listener is set, so showing it starts nothing.
		pushCb.setChecked(AndroidUtils.getBooleanByKey(this, "push_setting"));
		pushCb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logs.v("PushSettingAct", "push_setting=" + isChecked);
		Intent intent = new Intent(this, PushService.class);
		// Saved before the service is stopped: PushService.onDestroy starts itself again while
		// the preference is still true.
		AndroidUtils.saveBooleanByKey(this, "push_setting", isChecked);
		if (isChecked) {
			// Restarted as QuarebexApplication.setPushServiceURL does: a service started while
			// push was off is running but never connected, and only onCreate connects.
			stopService(intent);
			startService(intent);
			AndroidUtils.Toast(this, "推送已开启");
		} else {
			stopService(intent);
			AndroidUtils.Toast(this, "推送已关闭");
		}
	}
}

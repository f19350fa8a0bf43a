/*
 * Shows a help screen with a back button and a handler that opens the phone dialer with a fixed
 * service number filled in.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;

public class HelpCenterAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_help_center);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("帮助中心");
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
	}

	/**
	 * ACTION_DIAL only fills the number in the dialer, and NEW_TASK starts the dialer in its own
	 * task.
	 */
	public void gotoCallServer(View v) {
		Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000001"));
		intentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentDial);
	}
	
	public void gotoHelp1(View v) {
		
	}
	
	public void gotoHelp2(View v) {
		
	}
}

/*
 * Borderless loading dialog whose content comes entirely from the custom_progress_layout resource.
 */
package com.quarebex.jinmi.net;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.quarebex.jinmi.R;

/**
 * 请求进行中显示的加载框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// Must run before setContentView; Android throws if a window feature is requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_layout);
		// Transparent window background, so only the layout's own views show, not the default
		// dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}

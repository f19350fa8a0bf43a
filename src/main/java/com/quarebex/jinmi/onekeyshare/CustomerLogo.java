/*
 * Plain holder for a custom button's enabled and disabled bitmaps, label text and click listener.
 */
package com.quarebex.jinmi.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 定制的登录按钮 */
public class CustomerLogo {
	/** logo图标 */
	public Bitmap enableLogo;
	/** 标题 */
	public String label;
	/** 点击事件 */
	public View.OnClickListener listener;
	public Bitmap disableLogo;
}

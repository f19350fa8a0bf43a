/*
 * Supplies the guide pages to a ViewPager. Each page is inflated when the pager asks for it, shows
 * one image from GUIDE_IMAGES and is added to the container, and destroyItem removes it again. The
 * page view itself is the key object, which is why isViewFromObject compares by identity.
 */
package com.quarebex.jinmi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.home.MainActivity;

/** 
 * @ClassName: GuidePagerAdapter
 * @Description: 引导页适配器，最后一页的按钮进入首页并关闭引导页
 */
public class GuidePagerAdapter extends PagerAdapter implements View.OnClickListener {

	private static final int[] GUIDE_IMAGES = { R.drawable.indicator_pager1, R.drawable.indicator_pager2,
			R.drawable.indicator_pager3 };
	private Context context;

	public GuidePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return GUIDE_IMAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.adapter_guide_pager_item, null);
		((ImageView) page.findViewById(R.id.item_image)).setImageResource(GUIDE_IMAGES[position]);
		Button enterBtn = (Button) page.findViewById(R.id.indicator_btn);
		// Only the last page shows the way into the app.
		if (position == GUIDE_IMAGES.length - 1) {
			enterBtn.setVisibility(View.VISIBLE);
			enterBtn.setOnClickListener(this);
		} else {
			enterBtn.setVisibility(View.GONE);
		}
		((ViewPager) container).addView(page);
		return page;
	}

	@Override
	public void onClick(View v) {
		// The context must be an Activity, as the cast on the next line requires; finishing it
		// keeps the guide off the back stack.
		context.startActivity(new Intent(context, MainActivity.class));
		((Activity) context).finish();
	}
}

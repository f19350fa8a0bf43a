/*
 * Feeds banner images to a ViewPager as an endless carousel: the page count is huge, and each page
 * position wraps onto the banner list with a modulo. Each page is an ImageView whose view id is
 * set to its banner index. One shared click handler reads that id back to pick the banner's link
 * and opens it in a web view screen, adding the session key for links on the service's own host.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.BannerModel;
import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.activity.home.WebViewActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.util.List;

/** 
 * @ClassName: HomeBannerAdapter
 * @Description: 首页Banner列表
 */
public class HomeBannerAdapter extends PagerAdapter implements View.OnClickListener {

	private List<BannerModel> bannerList;
	private Context context;
	/**
	 * Shared image options: a placeholder while loading, memory and disk caching, and RGB_565
	 * bitmaps, which use two bytes per pixel.
	 */
	private DisplayImageOptions options;

	public HomeBannerAdapter(List<BannerModel> bannerList, Context context) {
		this.bannerList = bannerList;
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let the pager keep scrolling, while the content repeats every
		// bannerList.size() pages.
		return bannerList == null ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, so identity comparison is enough.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView bannerImg = (ImageView) LayoutInflater.from(context).inflate(R.layout.home_banner_img_layout, null);
		bannerImg.setLayoutParams(lp);
		if (bannerList.size() != 0) {
			// With 3 banners, position 7 maps to banner 1 and gets view id 1, which onClick later
			// uses as the list index.
			bannerImg.setId(position % bannerList.size());
			ImageLoader.getInstance().displayImage(bannerList.get(position % bannerList.size()).getImg(), bannerImg,
					options);
		}
		bannerImg.setOnClickListener(this);
		((ViewPager) container).addView(bannerImg);
		return bannerImg;
	}

	@Override
	public void onClick(View view) {
		
		if (bannerList!=null&&bannerList.size()!=0) {
			
			// The view id set in instantiateItem is the banner index, so the click resolves to the
			// banner shown on that page.
			String url = bannerList.get(view.getId()).getUrl();
			// Empty links and "#" links are not opened at all.
			if (!url.equals("") && !url.equals("#")) {
				// The session key goes only to the service's own host, after any query the link has.
				StringBuffer urlBuffer = new StringBuffer(url);
				String host = Uri.parse(url).getHost();
				// A relative link parses with a null host and is passed on unchanged, as are links
				// to any other host.
				if (host != null && host.equals(Uri.parse(AndroidUtils.getStringByKey(context, "base_url")).getHost())) {
					urlBuffer.append(url.contains("?") ? "&" : "?").append(
							"session_key").append("=").append(
							AndroidUtils.getStringByKey(context, "session_key"));
				}
				Logs.v("devuser", "url = " + url);
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("WEBVIEW_URL", urlBuffer.toString());
				// The context must be a MainActivity, since the transition call after this casts
				// it.
				context.startActivity(intent);
				((MainActivity) context).overridePendingTransition(R.anim.enter_right_in, R.anim.exit_left_out);
			}
		}
		
	}

}

/*
 * Binds activity-centre entries to list rows of image, date and title. The image is fetched by
 * Universal Image Loader with one set of DisplayImageOptions built in the constructor and shared
 * by every row, while the texts are set directly. Row views and their ViewHolder are created once
 * and reused through the row tag.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.EventModel;

import java.util.List;

/** 
 * @ClassName: EventAdapter
 * @Description: 活动中心列表适配器
 */
public class EventAdapter extends BaseAdapter {

	private Context context;
	private List<EventModel> list;
	private DisplayImageOptions options;

	public EventAdapter(Context context, List<EventModel> list) {
		this.context = context;
		this.list = list;
		// Every image shows the loading placeholder until it arrives, is cached in memory and on
		// disk, and is decoded as RGB_565, which takes two bytes per pixel instead of the four of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.events_listitem_layout, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.event_img);
			viewHolder.date = (TextView) convertView.findViewById(R.id.event_date);
			viewHolder.title = (TextView) convertView.findViewById(R.id.event_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EventModel eventModel = list.get(position);
		// This runs on every bind, recycled rows included, so a reused ImageView is given this
		// row's URL and placeholder.
		ImageLoader.getInstance().displayImage(eventModel.getImg(), viewHolder.img, options);
		viewHolder.date.setText(eventModel.getDatetime());
		viewHolder.title.setText(eventModel.getTitle());
		return convertView;
	}

	static class ViewHolder {
		ImageView img; // 活动图片
		TextView date; // 活动时间
		TextView title; // 活动标题
	}
}

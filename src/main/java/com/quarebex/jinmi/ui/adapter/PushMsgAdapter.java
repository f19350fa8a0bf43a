/*
 * Shows push messages as rows of title and content, tinting the title gray once a message is read
 * and orange while it is unread. Each inflated row caches its two text views in a holder stored as
 * the view's tag.
 */
package com.quarebex.jinmi.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.pushService.message.PushMessage;

import java.util.List;

/** 
 * @ClassName: PushMsgAdapter
 * @Description: 消息适配器
 */
public class PushMsgAdapter extends BaseAdapter {
	
	private Context context;
	private List<PushMessage> list;
	
	public PushMsgAdapter(Context context, List<PushMessage> list) {
		super();
		this.context = context;
		this.list = list;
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.push_msg_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.push_msg_listitem_title);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.push_msg_listitem_content);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are taken from the list by position; getItem returns null and is not used here.
		PushMessage pushMessage = list.get(position);
		viewHolder.titleText.setText(pushMessage.getTitle());
		viewHolder.contentText.setText(pushMessage.getContent());
		// Both branches set a color, so a recycled row never keeps the previous message's
		// read-state color.
		if (pushMessage.isRead()) {
			viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.gray_text_color));
		}else {
			viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.orange));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleText;
		TextView contentText;
	}
}

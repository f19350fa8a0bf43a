/*
 * Binds purchase records to list rows showing buyer name, amount and time. getView inflates a row
 * layout once and keeps its three text views in a ViewHolder stored as the row's tag, so a
 * recycled row skips the findViewById lookups.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.BidRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/** 
 * @ClassName: BidAdapter
 * @Description: 标的购买记录列表适配器
 */
public class BidAdapter extends BaseAdapter {

	private Context context;
	private List<BidRecordModel> list;

	public BidAdapter(Context context, List<BidRecordModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Shows the given list from now on; TenderRecordAct passes a new list after a pull-down.
	 */
	public void refreshList(List<BidRecordModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView for a row and list.get
		// is not reached.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.bid_listitem_layout, null);
			viewHolder.uname = (TextView) convertView.findViewById(R.id.bid_record_uname);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.bid_record_amount);
			viewHolder.date = (TextView) convertView.findViewById(R.id.bid_record_date);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder that the inflate branch attached.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BidRecordModel bidRecordModel = list.get(position);
		viewHolder.uname.setText(bidRecordModel.getUname());
		// Only the amount is formatted, through Utility.formatMoney; name and time are shown as
		// the model gives them.
		viewHolder.amount.setText(Utility.formatMoney(bidRecordModel.getMoney()));
		viewHolder.date.setText(bidRecordModel.getDatetime());
		return convertView;
	}

	static class ViewHolder {
		TextView uname; // 购买人
		TextView amount; // 购买金额
		TextView date; // 购买时间
	}
}

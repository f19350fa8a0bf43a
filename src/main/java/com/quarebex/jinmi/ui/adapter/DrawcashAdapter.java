/*
 * Binds withdrawal records to list rows showing status, amount, method and application time. Each
 * row is inflated once and its four text views are cached in a ViewHolder kept as the row's tag,
 * and later binds reuse that holder.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.drawcashRecord.DrawcashRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/** 
 * @ClassName: DrawcashAdapter
 * @Description: 提现记录列表适配器
 */
public class DrawcashAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's own list: DrawcashRecordAct appends later pages to it and notifies.
	 */
	private List<DrawcashRecordModel> list;

	public DrawcashAdapter(Context context, List<DrawcashRecordModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and its list.get are never reached.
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

		// Only a fresh row is inflated and looked up; a convertView, when given, was built by this
		// branch earlier and holds a ViewHolder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.drawcash_listitem_layout, null);
			viewHolder.status = (TextView) convertView.findViewById(R.id.drawcash_record_status);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.drawcash_record_amount);
			viewHolder.method = (TextView) convertView.findViewById(R.id.drawcash_record_method);
			viewHolder.date = (TextView) convertView.findViewById(R.id.drawcash_record_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DrawcashRecordModel drawcashRecordModel = list.get(position);
		viewHolder.status.setText(drawcashRecordModel.getStatus());
		// The amount passes through Utility.formatMoney; status, method and date are set exactly
		// as the model returns them.
		viewHolder.amount.setText(Utility.formatMoney(drawcashRecordModel.getMoney()));
		viewHolder.method.setText(drawcashRecordModel.getMethod());
		viewHolder.date.setText(drawcashRecordModel.getDatetime());
		return convertView;
	}

	static class ViewHolder {
		TextView status; // 提现状态
		TextView amount; // 提现金额
		TextView method; // 提现方式
		TextView date; // 申请时间
	}
}

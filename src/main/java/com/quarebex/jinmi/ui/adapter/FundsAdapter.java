/*
 * Binds a list of fund-flow records to list rows, inflating each row once and caching its text
 * views in a holder stored as the view's tag, so recycled rows skip the view lookups. Each bind
 * writes the transaction type, balance, signed amount with its color, and time from the record at
 * that position.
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
import com.quarebex.jinmi.model.fundRecord.FundsRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/** 
 * @ClassName: FundsAdapter
 * @Description: 资金流水列表适配器
 */
public class FundsAdapter extends BaseAdapter {

	private Context context;
	private List<FundsRecordModel> list;

	public FundsAdapter(Context context, List<FundsRecordModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads records straight from the list by position, not through this method.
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
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.funds_listitem_layout, null);
			viewHolder.type = (TextView) convertView.findViewById(R.id.fund_record_type);
			viewHolder.lid = (TextView) convertView.findViewById(R.id.fund_record_lid);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.fund_record_amount);
			viewHolder.money = (TextView) convertView.findViewById(R.id.fund_record_money);
			viewHolder.datetime = (TextView) convertView.findViewById(R.id.fund_record_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FundsRecordModel fundsRecordModel = list.get(position);
		String type = fundsRecordModel.getType();
		// The type is shown with "投标" replaced by "购买".
		viewHolder.type.setText(type.replace("投标", "购买"));
		viewHolder.amount.setText(Utility.formatMoney(fundsRecordModel.getAmount()));
		// The amount string is parsed as a double. Above zero it gets a "+" prefix and the blue
		// color; zero or negative keeps its own sign in orange. So "12.5" shows as "+" plus the
		// formatted value, and "-3" shows formatted in orange. Both branches set the color, so a
		// recycled row never keeps the other case's color.
		if (Double.valueOf(fundsRecordModel.getMoney()) > 0) {
			viewHolder.money.setTextColor(context.getResources().getColor(R.color.blue_text_color));
			viewHolder.money.setText("+"+Utility.formatMoney(fundsRecordModel.getMoney()));
		}else {
			viewHolder.money.setTextColor(context.getResources().getColor(R.color.orange));
			viewHolder.money.setText(Utility.formatMoney(fundsRecordModel.getMoney()));
		}
		
		viewHolder.datetime.setText(fundsRecordModel.getDatetime());
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		TextView type; // 交易类型
		TextView lid; // 相关借款
		TextView amount; // 可用金额
		TextView money; // 交易金额
		TextView datetime; // 交易时间
	}

}

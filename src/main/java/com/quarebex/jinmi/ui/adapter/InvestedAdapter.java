/*
 * Shows completed purchase records in a list, with one cached holder of text views per inflated
 * row. Each bind fills the rate, term, title, amounts and purchase time, and the time line is
 * colored only over its label through a span helper.
 */
package com.quarebex.jinmi.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.myInvestRecord.InvestedRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/** 
 * @ClassName: InvestedAdapter
 * @Description: 购买成功列表适配器
 */
public class InvestedAdapter extends BaseAdapter {

	private Context context;
	private List<InvestedRecordModel> list;

	public InvestedAdapter(Context context, List<InvestedRecordModel> list) {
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
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_invest, null);
			viewHolder.aprText = (TextView) convertView.findViewById(R.id.myinvest_rate_year);
			viewHolder.limitText = (TextView) convertView.findViewById(R.id.myinvest_limit_time);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.myinvest_name);
			viewHolder.tenderMoneyText = (TextView) convertView.findViewById(R.id.myinvest_loansum);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.myinvest_loan_time);
			viewHolder.tenderInterestText = (TextView) convertView.findViewById(R.id.myinvest_incoming_total);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InvestedRecordModel investedRecordModel = list.get(position);
		// The rate is shown as given with a percent sign appended, so "8.5" becomes "8.5%".
		viewHolder.aprText.setText(investedRecordModel.getApr() + "%");
		// A day count of "0" means the term is shown in months from the deadline; any other value
		// is shown as that many days. So days "30" shows "30天", and days "0" with deadline "3"
		// shows "3个月".
		if (investedRecordModel.getDays().equals("0")) {
			viewHolder.limitText.setText(investedRecordModel.getDeadline() + "个月");
		}else {
			viewHolder.limitText.setText(investedRecordModel.getDays() + "天");
		}
		viewHolder.titleText.setText(investedRecordModel.getTitle());
		// The label "购买时间：" is five characters long, so coloring the first 5 tints only the label
		// and leaves the date in the view's own color.
		addForeColorSpan(viewHolder.dateText, "购买时间：" + investedRecordModel.getTender_date(), 5,
				R.color.loan_list_item_text_gray);
		// Both the purchase amount and the interest go through the shared money formatter.
		viewHolder.tenderMoneyText.setText(Utility.formatMoney(investedRecordModel.getTender_money()));
		viewHolder.tenderInterestText.setText(Utility.formatMoney(investedRecordModel.getTender_interest()));
		return convertView;
	}

	static class ViewHolder {
		TextView aprText;
		TextView limitText;
		TextView titleText;
		TextView tenderMoneyText;
		TextView dateText;
		TextView tenderInterestText;
	}

	/**
	 * Wraps the text in a span that colors characters 0 up to num with the given color resource.
	 * num must not exceed the text length, or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text
	 * inserted at either edge outside the span.
	 */
	private void addForeColorSpan(TextView textView, String content, int num, int textColor) {
		SpannableString spanString = new SpannableString(content);
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(textColor));
		spanString.setSpan(span, 0, num, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}
}

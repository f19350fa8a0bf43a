/*
 * Fills the rows of a list of completed investment records from ReturnRecordModel items. A row is
 * inflated only when no recycled view is passed; its TextViews are cached in a ViewHolder tag, and
 * every field is rewritten on each call. The term column shows either days or months. In the
 * completion-date line, addForeColorSpan recolours the label.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.myInvestRecord.ReturnRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

public class ReturnAdapter extends BaseAdapter{
	private List<ReturnRecordModel> list;
	private Context context;
	/**
	 * Holds the row's six TextViews so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView aprText;
		TextView limitText;
		TextView titleText;
		TextView dateText;
		TextView tenderMoneyText;
		TextView tenderInterestText;
	}
	public ReturnAdapter(Context context,List<ReturnRecordModel> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list gives no rows.
		return list==null?0:list.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (contentView==null){
			viewHolder=new ViewHolder();
			contentView=LayoutInflater.from(context).inflate(R.layout.adapter_my_invest, null);
			viewHolder.aprText=(TextView)contentView.findViewById(R.id.myinvest_rate_year);
			viewHolder.limitText=(TextView)contentView.findViewById(R.id.myinvest_limit_time);
			viewHolder.titleText=(TextView)contentView.findViewById(R.id.myinvest_name);
			viewHolder.tenderMoneyText=(TextView)contentView.findViewById(R.id.myinvest_loansum);
			viewHolder.dateText=(TextView)contentView.findViewById(R.id.myinvest_loan_time);
			viewHolder.tenderInterestText=(TextView)contentView.findViewById(R.id.myinvest_incoming_total);
			contentView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)contentView.getTag();
		}
		ReturnRecordModel returnModel=list.get(position);
		viewHolder.aprText.setText(returnModel.getApr()+"%");
		//如果借款天数为0,说明是月标
		if (returnModel.getDays().equals("0")){
			// A days value of exactly "0" marks a month-based loan, so the deadline is shown in
			// months, as in "6个月". Any other value, such as "30", shows as "30天".
			viewHolder.limitText.setText(returnModel.getDeadline()+"个月");
		}
		else {
			viewHolder.limitText.setText(returnModel.getDays()+"天");
		}
		viewHolder.titleText.setText(returnModel.getTitle());
		// The label "完成时间：" is five characters long, counting its full-width colon, so a num of 5
		// greys exactly the label and leaves the date in the default colour.
		addForeColorSpan(viewHolder.dateText, "完成时间："+returnModel.getEnd_date(), 5, R.color.loan_list_item_text_gray);
		viewHolder.tenderMoneyText.setText(Utility.formatMoney(returnModel.getMoney()));
		viewHolder.tenderInterestText.setText(Utility.formatMoney(returnModel.getEnd_earn()));
		return contentView;
	}
	//设置部分文字颜色
	private void addForeColorSpan(TextView textView,String content,int num,int textColor){
		SpannableString spanString=new SpannableString(content);
		ForegroundColorSpan span=new ForegroundColorSpan(context.getResources().getColor(textColor));
		// Colours the first num characters of the string. A num larger than the string's length
		// makes setSpan throw.
		spanString.setSpan(span, 0, num, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}
}

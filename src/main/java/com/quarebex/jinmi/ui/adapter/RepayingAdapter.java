/*
 * Fills the rows of a list of repayment records, one row per RepayingRecordModel in the list given
 * to the constructor. getView inflates the row layout only when the list passes no recycled view.
 * It keeps the row's six TextViews in a ViewHolder stored as the view's tag, and on every call
 * rewrites all six from the record at that position.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.myInvestRecord.RepayingRecordModel;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

public class RepayingAdapter extends BaseAdapter{
	private Context context;
	private List<RepayingRecordModel> list;
	public RepayingAdapter(Context context,List<RepayingRecordModel> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item is returned here, so callers must read records from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A recycled row reuses the holder found through getTag and skips findViewById. Every
		// field below is set on each call, so no text from the previous record is left behind.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.repaying_listitem_layout, null);
			viewHolder.nextRepayDateText=(TextView)convertView.findViewById(R.id.repaying_next_repay_date);
			viewHolder.numText=(TextView)convertView.findViewById(R.id.repaying_num);
			viewHolder.titleText=(TextView)convertView.findViewById(R.id.repaying_loan_title);
			viewHolder.repayAmountText=(TextView)convertView.findViewById(R.id.repaying_amount);
			viewHolder.bidDateText=(TextView)convertView.findViewById(R.id.repaying_bid_date);
			viewHolder.remainAmountText=(TextView)convertView.findViewById(R.id.repaying_remain);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		RepayingRecordModel recordModel=list.get(position);
		viewHolder.nextRepayDateText.setText(recordModel.getRepay_date());
		// Shows the current period over the total: no 3 and num 12 give "期数: (3/12)".
		viewHolder.numText.setText("期数: (" + recordModel.getNo()+"/"+recordModel.getNum()+")");
		// Both the payment due here and the remaining principal and interest below go through
		// Utility.formatMoney before display.
		viewHolder.repayAmountText.setText(Utility.formatMoney(recordModel.getNow_amount()));
		viewHolder.titleText.setText(recordModel.getTitle());
		viewHolder.bidDateText.setText("购买时间: "+recordModel.getBid_date());
		viewHolder.remainAmountText.setText("剩余本息:"+Utility.formatMoney(recordModel.getNow_remain()));
		return convertView;
	}
	static class ViewHolder{
		TextView nextRepayDateText;
		TextView numText;
		TextView titleText;
		TextView repayAmountText;
		TextView bidDateText;
		TextView remainAmountText;
	}
}

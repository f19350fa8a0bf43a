/*
 * Fills the rows of a reward record list, one row per RewardRecordModel, with its mobile number,
 * date and reward cell. Rows are reused through a ViewHolder tag. The reward cell's colour and
 * text depend on whether the money value parses to more than zero.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.rewardRecord.RewardRecordModel;

import java.util.List;

public class RewardAdapter extends BaseAdapter{
	private Context context;
	private List<RewardRecordModel> list;
	public RewardAdapter(Context context,List<RewardRecordModel> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.reward_listitem_layout, null);
			viewHolder.phoneNumText=(TextView)convertView.findViewById(R.id.reward_record_phonenum);
			viewHolder.rewardText=(TextView)convertView.findViewById(R.id.reward_record_money);
			viewHolder.registerDateText=(TextView)convertView.findViewById(R.id.reward_record_date);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		RewardRecordModel recordModel=list.get(position);
		viewHolder.phoneNumText.setText(recordModel.getUmobile());
		viewHolder.registerDateText.setText(recordModel.getDatetime());
		// The money string is parsed on every call, and a null or non-numeric value throws. "50"
		// gives a green "50元奖励", while "0" or a negative amount gives a red "尚未投资".
		if (Float.valueOf(recordModel.getMoney())>0.00f){
			// The colour is set in both branches, so a recycled row never keeps the previous
			// record's colour.
			viewHolder.rewardText.setTextColor(context.getResources().getColor(R.color.text_green));
			viewHolder.rewardText.setText(recordModel.getMoney()+"元奖励");
		}
		else {
			viewHolder.rewardText.setTextColor(context.getResources().getColor(R.color.text_red));
			viewHolder.rewardText.setText("尚未投资");
		}
		
		return convertView;
	}
	/**
	 * Caches the row's three TextViews in the view's tag.
	 */
	static class ViewHolder{
		TextView phoneNumText;
		TextView rewardText;
		TextView registerDateText;
	}
}

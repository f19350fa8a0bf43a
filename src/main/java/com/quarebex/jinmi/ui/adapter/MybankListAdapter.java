/*
 * Lists the user's saved bank cards, showing each bank's logo, name and card number, plus an
 * add-info link for banks that need branch details. The logo is found by using the bank code as a
 * drawable name. The link hands the card's model to the hosting screen for editing.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.BankInfoModel;
import com.quarebex.jinmi.ui.activity.myProf.MybankAct;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/** 
 * @ClassName: MybankListAdapter
 * @Description: 已添加银行已行列表
 */
public class MybankListAdapter extends BaseAdapter {

	private Context context;
	private List<BankInfoModel> list;
	/**
	 * Bank codes that need branch info. An empty list means every bank shows the link, and the
	 * list must not be null.
	 */
	private List<String> needBranchList;
	
	public MybankListAdapter(Context context, List<BankInfoModel> list, List<String> needBranchList) {
		this.context = context;
		this.list = list;
		this.needBranchList = needBranchList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_bank, null);
			holder.bankLogoImg = (ImageView) convertView.findViewById(R.id.bankinfo_bank_logo);
			holder.bankName = (TextView) convertView.findViewById(R.id.bankinfo_bank_name);
			holder.bankCardNum = (TextView) convertView.findViewById(R.id.bankinfo_bank_card_num);
			holder.addInfo = (TextView) convertView.findViewById(R.id.bankinfo_bank_add_info);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BankInfoModel bankInfoModel = list.get(position);
		// getIdentifier returns 0 when no drawable is named after the code, and
		// setBackgroundResource(0) then clears the background.
		int bankLogoResID = context.getResources().getIdentifier(bankInfoModel.getCode(),
				"drawable", "com.quarebex.jinmi");
		holder.bankLogoImg.setBackgroundResource(bankLogoResID);
		holder.bankName.setText(Utility.getBankNameById(context, bankInfoModel.getCode()));
		holder.bankCardNum.setText(bankInfoModel.getCard());
		
		if (isHaveBranch(bankInfoModel.getCode())) {
			holder.addInfo.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the space the link takes in the row layout, where GONE would remove
			// it.
			holder.addInfo.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is set on each bind so a recycled row edits the card it now shows. The
		// context must be the MybankAct screen for the cast to work.
		holder.addInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MybankAct)context).gotoEditBank(bankInfoModel);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView bankLogoImg;
		TextView bankName;
		TextView bankCardNum;
		TextView addInfo;
	}
	
	/**
	 * Returns true when the list is empty; otherwise it returns true only if some entry equals the
	 * code. For example, the list ["A","B"] with code "B" gives true, and code "C" gives false.
	 */
	private boolean isHaveBranch(String code){
		
		if (needBranchList.size()!=0) {
			for (int i = 0; i < needBranchList.size(); i++) {
				if (needBranchList.get(i).equals(code)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

}

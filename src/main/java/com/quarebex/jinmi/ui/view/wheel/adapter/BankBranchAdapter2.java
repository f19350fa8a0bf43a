package com.quarebex.jinmi.ui.view.wheel.adapter;

import android.content.Context;

import com.quarebex.jinmi.model.BankBranchModel;

import java.util.List;

/**
 * Wheel items: bank branches, shown by getBranch().
 */
public class BankBranchAdapter2 extends AbstractWheelTextAdapter {
	private List<BankBranchModel> list;

	public BankBranchAdapter2(Context context, List<BankBranchModel> list) {
		this.list = list;
	}

	/**
	 * Replaces the branches, e.g. with a later search answer, and redraws the wheel.
	 */
	public void setData(List<BankBranchModel> list) {
		this.list = list;
		notifyDataChangedEvent();
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return list.get(index).getBranch();
	}
}

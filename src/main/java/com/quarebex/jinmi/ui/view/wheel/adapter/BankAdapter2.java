/*
 * Gives the wheel a list of banks, with each bank's name as the item text. The list is kept by
 * reference and is never replaced, so no change notice is sent.
 */
package com.quarebex.jinmi.ui.view.wheel.adapter;

import android.content.Context;

import com.quarebex.jinmi.model.Bank;

import java.util.List;

/**
 * Wheel items: banks, shown by getName().
 */
public class BankAdapter2 extends AbstractWheelTextAdapter {
	private List<Bank> list;

	public BankAdapter2(Context context, List<Bank> list) {
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return list.get(index).getName();
	}
}

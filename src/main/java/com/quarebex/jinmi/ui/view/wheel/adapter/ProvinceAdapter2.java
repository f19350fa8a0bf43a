/*
 * Gives the wheel a list of provinces, with each province's name as the item text. The list is
 * kept by reference and is never replaced, so no change notice is sent.
 */
package com.quarebex.jinmi.ui.view.wheel.adapter;

import android.content.Context;

import com.quarebex.jinmi.model.Province;

import java.util.List;

/**
 * Wheel items: provinces, shown by getName().
 */
public class ProvinceAdapter2 extends AbstractWheelTextAdapter {
	private List<Province> list;

	public ProvinceAdapter2(Context context, List<Province> list) {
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

/*
 * Gives the wheel a list of cities, with each city's name as the item text. The list is kept by
 * reference and is never replaced, so no change notice is sent.
 */
package com.quarebex.jinmi.ui.view.wheel.adapter;

import android.content.Context;

import com.quarebex.jinmi.model.City;

import java.util.List;

/**
 * Wheel items: cities of one province, shown by getName().
 */
public class CityAdapter2 extends AbstractWheelTextAdapter {
	private List<City> list;

	public CityAdapter2(Context context, List<City> list) {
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

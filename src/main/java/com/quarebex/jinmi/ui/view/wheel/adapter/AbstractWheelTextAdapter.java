package com.quarebex.jinmi.ui.view.wheel.adapter;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters: the number of items, the text of each, and a change notice that
 * makes the wheels showing this adapter redraw.
 */
public abstract class AbstractWheelTextAdapter {
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	protected void notifyDataChangedEvent() {
		for (DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}
}

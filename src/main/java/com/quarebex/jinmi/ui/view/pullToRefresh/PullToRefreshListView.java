package com.quarebex.jinmi.ui.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The pull header is the list's one header view, so list
 * positions start at 1 for the adapter's first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeader(View header) {
		// A list row of height 0 is measured as wrap_content, so the header sits in a box that keeps its height.
		FrameLayout box = new FrameLayout(getContext());
		box.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		getRefreshableView().addHeaderView(box, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The folded pull header (position 0) has no height, so the list may start its rows at position 1.
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() <= 1
				&& (first == null || first.getTop() >= listView.getListPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& (last == null || last.getBottom() <= listView.getHeight() - listView.getListPaddingBottom());
	}
}

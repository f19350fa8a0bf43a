package com.quarebex.jinmi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section being scrolled through pinned at its top; the
 * next section's header pushes it out. A tap on the pinned header clicks that header's row.
 */
public class PinnedSectionListView extends ListView {

	/** An adapter whose rows of some view types are section headers. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter pinnedAdapter;
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;
	private MotionEvent pinnedDown;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/** Positions are list positions (header views included), read through the list's own adapter. */
	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		if (position < 0 || position >= adapter.getCount()) {
			return false;
		}
		int type = adapter.getItemViewType(position);
		return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		int section = -1;
		if (pinnedAdapter != null && getChildCount() > 0) {
			for (int p = first; p >= 0 && section < 0; p--) {
				if (isPinned(p)) {
					section = p;
				}
			}
		}
		// Nothing to pin before the first section, or while the section header itself is fully in place.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getListPaddingTop())) {
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = getAdapter().getView(section, pinnedView, this);
			int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		pinnedOffset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				int bottom = getListPaddingTop() + pinnedView.getHeight();
				if (getChildAt(i).getTop() < bottom) {
					pinnedOffset = getChildAt(i).getTop() - bottom;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
		pinnedView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// a touch that starts on the pinned header is held back until it is a tap or a drag
			boolean onPinned = pinnedPosition >= 0
					&& ev.getY() < getListPaddingTop() + pinnedOffset + pinnedView.getHeight();
			pinnedDown = onPinned ? MotionEvent.obtain(ev) : null;
			if (onPinned) {
				return true;
			}
		}
		if (pinnedDown == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - pinnedDown.getY()) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return true;
		}
		MotionEvent down = pinnedDown;
		pinnedDown = null;
		if (action == MotionEvent.ACTION_UP) {
			// a tap on the pinned header clicks its row
			performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
		} else if (action == MotionEvent.ACTION_MOVE) {
			// a drag scrolls the list as if it had started on the row under the header
			super.dispatchTouchEvent(down);
			super.dispatchTouchEvent(ev);
		}
		down.recycle();
		return true;
	}
}

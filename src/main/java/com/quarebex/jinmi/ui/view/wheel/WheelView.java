package com.quarebex.jinmi.ui.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.quarebex.jinmi.ui.view.wheel.adapter.AbstractWheelTextAdapter;

/**
 * Vertical picker. It shows visibleItems rows of the adapter's texts with the current item in the
 * middle, drawn darker between two lines. A vertical drag moves the items with the finger; the
 * current item changes each time the drag passes half a row, and on release the wheel settles
 * with the current item in the middle.
 */
public class WheelView extends View {
	/** Row height in dp and text size in sp. */
	private static final int ITEM_HEIGHT = 40, TEXT_SIZE = 18;
	private static final int CURRENT_COLOR = 0xFF333333, OTHER_COLOR = 0xFFAAAAAA, LINE_COLOR = 0xFFCCCCCC;

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	/** How far, in px, the finger has moved the current item off the middle. */
	private float offset;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the current item inside a list that may have become shorter.
			setCurrentItem(currentItem);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		itemHeight = (int) (ITEM_HEIGHT * dm.density);
		paint.setTextSize(TEXT_SIZE * dm.scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		setCurrentItem(currentItem);
	}

	/**
	 * Index outside the list is clamped to it; with no items the current item is 0.
	 */
	public void setCurrentItem(int index) {
		currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setColor(LINE_COLOR);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// One more row on each side, so that rows dragged in from the edges show.
		int half = visibleItems / 2 + 1;
		int count = getItemsCount();
		float textCenter = (paint.descent() + paint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
			float y = centerY + i * itemHeight + offset;
			canvas.drawText(String.valueOf(adapter.getItemText(index)), centerX, y - textCenter, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings earlier items to the middle.
			offset += event.getY() - lastY;
			lastY = event.getY();
			int count = getItemsCount();
			while (offset > itemHeight / 2f && currentItem > 0) {
				currentItem--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && currentItem < count - 1) {
				currentItem++;
				offset += itemHeight;
			}
			// The wheel does not move past its first or last item.
			if ((currentItem == 0 && offset > 0) || (currentItem >= count - 1 && offset < 0)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}

package com.quarebex.jinmi.ui.view.pswLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. A touch drag across the dots adds each dot it passes (the view is cut
 * into thirds each way; a dot is hit near its centre), joined by lines; lifting the finger reports
 * the pattern. The pattern stays drawn until clearPattern() or the next touch.
 */
public class LockPatternView extends View {
	/** Part of a cell, around its centre, that counts as touching its dot. */
	private static final float HIT_FACTOR = 0.6f;
	private static final int NORMAL_COLOR = 0xFFBBBBBB, CORRECT_COLOR = 0xFF3F9FE0, WRONG_COLOR = 0xFFE04040;

	/**
	 * One dot: row and column, 0 to 2. Two cells with the same row and column are equal.
	 */
	public static class Cell {
		final int row, column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}
	}

	/** Correct: drawn in blue while drawing and after; Wrong: the pattern turns red. */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	private ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress;
	private boolean tactileFeedback;
	private float touchX, touchY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
		invalidate();
	}

	private void resetPattern() {
		pattern.clear();
		drawn = new boolean[3][3];
		displayMode = DisplayMode.Correct;
		inProgress = false;
	}

	/** Square, as large as the room given allows. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float centerX(int column) {
		return getWidth() / 3f * (column + 0.5f);
	}

	private float centerY(int row) {
		return getHeight() / 3f * (row + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			touchX = event.getX();
			touchY = event.getY();
			if (!detectAndAddHit(touchX, touchY) && listener != null) {
				listener.onPatternCleared();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			touchX = event.getX();
			touchY = event.getY();
			detectAndAddHit(touchX, touchY);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty()) {
				inProgress = false;
				if (listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds the dot under (x, y) if it is not in the pattern yet. A dot jumped over on the way from
	 * the last one (e.g. the middle of a row) is added first. The first dot starts the pattern.
	 */
	private boolean detectAndAddHit(float x, float y) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
		if (x < 0 || y < 0 || column > 2 || row > 2 || drawn[row][column]
				|| Math.abs(x - centerX(column)) > cellWidth * HIT_FACTOR / 2
				|| Math.abs(y - centerY(row)) > cellHeight * HIT_FACTOR / 2) {
			return false;
		}
		if (pattern.isEmpty()) {
			inProgress = true;
			displayMode = DisplayMode.Correct;
			if (listener != null) {
				listener.onPatternStart();
			}
		} else {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = row - last.row, dColumn = column - last.column;
			if ((Math.abs(dRow) == 2 || Math.abs(dColumn) == 2) && Math.abs(dRow) != 1
					&& Math.abs(dColumn) != 1) {
				int midRow = last.row + dRow / 2, midColumn = last.column + dColumn / 2;
				if (!drawn[midRow][midColumn]) {
					addCell(new Cell(midRow, midColumn));
				}
			}
		}
		addCell(new Cell(row, column));
		return true;
	}

	private void addCell(Cell cell) {
		drawn[cell.row][cell.column] = true;
		pattern.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 3f * HIT_FACTOR / 2;
		int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;
		// Lines between the dots in drawing order, then to the finger while drawing.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		if (inProgress) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
		// Every dot as a ring; dots in the pattern are coloured, with a filled centre.
		paint.setStrokeWidth(radius / 10);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(drawn[row][column] ? color : NORMAL_COLOR);
				canvas.drawCircle(centerX(column), centerY(row), radius, paint);
				if (drawn[row][column]) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(column), centerY(row), radius / 3, paint);
				}
			}
		}
	}
}

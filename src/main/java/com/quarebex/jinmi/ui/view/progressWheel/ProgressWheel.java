package com.quarebex.jinmi.ui.view.progressWheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarebex.jinmi.R;

/**
 * A round wheel: a rim circle with a bar arc on it and a text in the middle (attributes of styleable
 * ProgressWheel). The mode says how the bar is drawn: 0 no bar, only the rim; 1 a bar segment that
 * spins by spinSpeed every delayMillis; 2 the bar drawn as the full ring.
 */
public class ProgressWheel extends View {

	private static final int BAR_LENGTH = 60;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String text;
	private float spinSpeed;
	private int delayMillis;
	private int mode;
	private float spinAngle;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		text = a.getString(R.styleable.ProgressWheel_text);
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, 0xFF000000));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 14 * density));
		textPaint.setTextAlign(Paint.Align.CENTER);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xAA000000));
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * density));
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0xAADDDDDD));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * density));
		spinSpeed = a.getDimension(R.styleable.ProgressWheel_spinSpeed, 2);
		delayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, 0);
		a.recycle();
	}

	/** 0: rim only; 1: spinning bar; 2: full bar ring. */
	public void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float inset = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth()) / 2;
		int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(bounds, 360, 360, false, rimPaint);
		if (mode == 1) {
			canvas.drawArc(bounds, spinAngle - 90, BAR_LENGTH, false, barPaint);
			spinAngle = (spinAngle + spinSpeed) % 360;
			postInvalidateDelayed(delayMillis);
		} else if (mode == 2) {
			canvas.drawArc(bounds, -90, 360, false, barPaint);
		}
		if (text != null) {
			float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, bounds.centerX(), y, textPaint);
		}
	}
}

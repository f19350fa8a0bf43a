/*
 * Draws a CheckBox as a switch entirely by hand: onDraw never calls super, so the checkbox's own
 * button and text are not painted. The size comes from bmWidth and bmHeight plus padding and is
 * reported by onMeasure. drawableStateChanged invalidates the view on each checked or pressed
 * change, and onDraw then reads isChecked and isPressed to pick the colours and the side of the
 * knob. Toggling on click is left to CheckBox.
 */
package com.quarebex.jinmi.ui.view.switchbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.quarebex.jinmi.R;

/**
 * An on/off switch: a checkbox drawn as a rounded track (green when checked, white when not) with a
 * round knob at the right or left end. A click toggles it. Its size is bmWidth x bmHeight.
 */
public class UISwitchButton extends CheckBox {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFFFFFFF;
	private static final int COLOR_EDGE = 0xFFCCCCCC;
	private static final int COLOR_KNOB_PRESSED = 0xFFEEEEEE;

	private final int switchWidth;
	private final int switchHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		// The defaults are dp converted to px and rounded; at density 2 they give 104 x 64 px.
		switchWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, Math.round(52 * density));
		switchHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, Math.round(32 * density));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size plus padding unless the parent's spec is EXACTLY, or
		// is AT_MOST something smaller.
		setMeasuredDimension(resolveSize(switchWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(switchHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/** Redraws on checked and pressed changes. */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The edge line scales with the height, at 1/20 of it and never below 1 px; a 64 px height
		// gives 3.2 px. The track is inset by half of that so that the stroke stays inside the
		// box.
		float edge = Math.max(1, switchHeight / 20f);
		track.set(getPaddingLeft() + edge / 2, getPaddingTop() + edge / 2,
				getPaddingLeft() + switchWidth - edge / 2, getPaddingTop() + switchHeight - edge / 2);
		// Half the track height as the corner radius makes both ends semicircles; with a 64 px
		// height and a 3.2 px edge, the track is 60.8 px high and r is 30.4.
		float r = track.height() / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(edge);
		// When checked the outline has the fill colour, so no separate edge shows.
		paint.setColor(isChecked() ? COLOR_ON : COLOR_EDGE);
		canvas.drawRoundRect(track, r, r, paint);

		// The knob's centre is one radius in from the right end when checked and from the left end
		// when not, so the knob sits in an end cap.
		float cx = isChecked() ? track.right - r : track.left + r;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isPressed() ? COLOR_KNOB_PRESSED : COLOR_OFF);
		// A knob radius of r - edge leaves a ring of track showing around it; in the example above
		// that is 30.4 - 3.2 = 27.2 px.
		canvas.drawCircle(cx, track.centerY(), r - edge, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(COLOR_EDGE);
		canvas.drawCircle(cx, track.centerY(), r - edge, paint);
	}
}

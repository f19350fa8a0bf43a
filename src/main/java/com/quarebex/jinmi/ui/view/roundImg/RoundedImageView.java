/*
 * Clips the image's drawing to a rounded rectangle or an oval and strokes the same outline as a
 * border. The constructor reads the corner radius, the oval flag and the border paint from the
 * styled attributes once. onSizeChanged rebuilds the shared clip path from the padded bounds.
 * onDraw reuses that path both to clip the image and to draw the border, so until the first size
 * change the path is empty and nothing of the image shows.
 */
package com.quarebex.jinmi.ui.view.roundImg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarebex.jinmi.R;

/**
 * An ImageView whose image is clipped to rounded corners (riv_corner_radius) or to an oval
 * (riv_oval), with an optional border (riv_border_width, riv_border_color).
 */
public class RoundedImageView extends ImageView {

	private final float cornerRadius;
	private final boolean oval;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0));
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xFF000000));
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A stroke is centred on its path, so half the border width is inset on every side; with a
		// 4 px border the outline sits 2 px inside the padding, and the whole border stays within
		// the padding box.
		float inset = borderPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, w - getPaddingRight() - inset, h - getPaddingBottom() - inset);
		// Clears the previous size's outline so that only the new one is clipped to.
		clip.reset();
		if (oval) {
			clip.addOval(bounds, Path.Direction.CW);
		} else {
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clip);
		// The save/restore pair limits the clip to the image, so the border drawn afterwards is
		// not clipped and its outer half is not cut off.
		super.onDraw(canvas);
		canvas.restore();
		// In Paint a stroke width of 0 draws a one-pixel hairline, so this check keeps a view
		// without riv_border_width borderless.
		if (borderPaint.getStrokeWidth() > 0) {
			canvas.drawPath(clip, borderPaint);
		}
	}
}

package com.quarebex.jinmi.bank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Finger moves for the bank and gesture tests: a vertical drag, a wheel turned, a pattern drawn. */
final class Touch {
	private Touch() {
	}

	/** Puts a finger down at the first point, moves it through the others in small steps, and lifts it. */
	static void path(View view, float[]... points) {
		long down = SystemClock.uptimeMillis();
		send(view, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
		for (int p = 1; p < points.length; p++) {
			for (int i = 1; i <= 8; i++) {
				send(view, down, MotionEvent.ACTION_MOVE, points[p - 1][0] + (points[p][0] - points[p - 1][0]) * i / 8,
						points[p - 1][1] + (points[p][1] - points[p - 1][1]) * i / 8);
			}
		}
		float[] last = points[points.length - 1];
		send(view, down, MotionEvent.ACTION_UP, last[0], last[1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drag(View view, float x, float fromY, float toY) {
		path(view, new float[] { x, fromY }, new float[] { x, toY });
	}

	/** Turns a wheel on by rows (a drag up by that many 40dp rows). */
	static void wheel(View wheel, int rows) {
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		drag(wheel, 10, 20 * row, (20 - rows) * row);
	}

	/** Draws a pattern on a laid-out 3x3 pattern view: dots numbered 1 to 9 row by row, e.g. "1235". */
	static void pattern(View lock, String dots) {
		float[][] points = new float[dots.length()][];
		for (int i = 0; i < dots.length(); i++) {
			int dot = dots.charAt(i) - '1';
			points[i] = new float[] { lock.getWidth() / 3f * (dot % 3 + 0.5f), lock.getHeight() / 3f * (dot / 3 + 0.5f) };
		}
		path(lock, points);
	}

	private static void send(View view, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

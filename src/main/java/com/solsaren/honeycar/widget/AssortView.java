/*
 * Draws 28 index labels in equal slices of its height and maps a touch's y position to one slice.
 * It notifies the listener only when the slice under the finger changes, and once more when the
 * gesture ends. selectIndex carries the last reported slice between events and returns to -1 on
 * release.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar "↑, A–Z, #": touching or dragging over it reports the letter under the
 * finger (each change once) and the release.
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String s);

		void onTouchAssortUP();
	}

	private static final String[] ASSORT = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouchAssortListener;
	private int selectIndex = -1;

	public AssortView(Context context) {
		this(context, null);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / ASSORT.length;
		for (int i = 0; i < ASSORT.length; i++) {
			// The baseline sits a quarter slice above each slice's bottom edge, which roughly
			// centres the text.
			canvas.drawText(ASSORT[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, at a height of 560 each slice is 20 px, so y = 25 gives 1.25, which
		// truncates to 1, the slice for "A".
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		// Clamping keeps a drag above or below the bar on "↑" or "#" instead of indexing outside
		// the array.
		index = Math.max(0, Math.min(ASSORT.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != selectIndex) {
				selectIndex = index;
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortListener(ASSORT[index]);
				}
			}
			// Returning true for the down event is what lets the view receive the later moves and
			// the up.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouchAssortListener != null) {
				onTouchAssortListener.onTouchAssortUP();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}

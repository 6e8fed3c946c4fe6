/*
 * Shows a remaining duration as three two-digit fields split by colons, using five TextViews: even
 * slots hold numbers and odd slots hold separators. setTime fixes the duration and an end point on
 * the elapsed-realtime clock, and start posts the tick Runnable. Each tick redraws from the time
 * left until it reaches zero, then calls the end listener once.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Countdown "HH:mm:ss" of the time left; digits in item boxes, separators in the other colour.
 * Counts down once a second after start() and calls onTiemEndListener at zero.
 */
public class RushBuyCountDownTimerView extends LinearLayout {

	public interface onTiemEndListener {
		void onTiemEnd(RushBuyCountDownTimerView view);
	}

	private final TextView[] items = new TextView[5];
	private long remaining;
	/**
	 * This is measured on SystemClock.elapsedRealtime, so changing the wall clock does not move
	 * the end.
	 */
	private long endAt;
	private boolean running;
	private onTiemEndListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endAt - SystemClock.elapsedRealtime();
			if (left <= 0) {
				running = false;
				show(0);
				if (listener != null) {
					listener.onTiemEnd(RushBuyCountDownTimerView.this);
				}
				return;
			}
			show(left);
			// The delay lands the next tick on the next whole second of time left. With 3500 ms
			// left it waits 500 ms, then shows exactly 3 seconds.
			postDelayed(this, 1000 - left % 1000);
		}
	};

	public RushBuyCountDownTimerView(Context context) {
		this(context, null);
	}

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < items.length; i++) {
			items[i] = new TextView(context);
			items[i].setGravity(Gravity.CENTER);
			if (i % 2 == 1) {
				items[i].setText(":");
			}
			addView(items[i]);
		}
		show(0);
	}

	/** 剩余时间 */
	public void setTime(Date time) {
		// The Date's millisecond value is used as the duration, not as a moment to count down to.
		setTime(time.getTime());
	}

	/** 剩余时间（毫秒） */
	public void setTime(long millis) {
		remaining = Math.max(0, millis);
		endAt = SystemClock.elapsedRealtime() + remaining;
		show(remaining);
	}

	public void start() {
		removeCallbacks(tick);
		// The end is recomputed from the last setTime value, so calling start again restarts the
		// full duration.
		endAt = SystemClock.elapsedRealtime() + remaining;
		running = true;
		post(tick);
	}

	public void setOnTiemEndListener(onTiemEndListener listener) {
		this.listener = listener;
	}

	public void setItemTextSize(int sp) {
		for (TextView item : items) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		}
	}

	/** 数字与分隔符的颜色 */
	public void setItemTextColor(int numColor, int otherColor) {
		for (int i = 0; i < items.length; i++) {
			items[i].setTextColor(i % 2 == 0 ? numColor : otherColor);
		}
	}

	/** 数字的背景 */
	public void setItemBackgroundResource(int resId) {
		for (int i = 0; i < items.length; i += 2) {
			items[i].setBackgroundResource(resId);
		}
	}

	public void setItemBackgroundPadding(int left, int top, int right, int bottom) {
		for (int i = 0; i < items.length; i += 2) {
			items[i].setPadding(left, top, right, bottom);
		}
	}

	private void show(long millis) {
		// Seconds round up, so 1500 ms shows 00:00:02 and only 0 ms shows 00:00:00. Hours do not
		// wrap, so 90000 s shows 25 hours.
		long seconds = (millis + 999) / 1000;
		items[0].setText(String.format("%02d", seconds / 3600));
		items[2].setText(String.format("%02d", seconds / 60 % 60));
		items[4].setText(String.format("%02d", seconds % 60));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// running and endAt both survive a detach, so time spent off-screen still counts when the
		// view comes back.
		if (running) {
			removeCallbacks(tick);
			post(tick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}

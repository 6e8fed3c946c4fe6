/*
 * Decides who owns a drag. On down it stops the parent from intercepting. On move it lets the
 * parent take the gesture back once the finger has moved further vertically than both the touch
 * slop and the horizontal distance. Every event still reaches ViewPager's own handling.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager inside a scrolling list: keeps horizontal drags from the parent, hands vertical ones
 * back, and turns a tap into a click so setOnClickListener works.
 */
public class ChildViewPager extends ViewPager {

	private float downX;
	private float downY;
	private final int touchSlop;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			// When both offsets stay under the slop the gesture counts as a tap, and performClick
			// runs the click listener. The paging code below still sees the up.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				performClick();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

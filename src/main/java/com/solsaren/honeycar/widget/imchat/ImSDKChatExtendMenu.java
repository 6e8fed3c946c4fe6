/*
 * Each registerMenuItem call appends one text item to the horizontal row, with its drawable above
 * the label. Items therefore appear in the order they were registered.
 */
package com.solsaren.honeycar.widget.imchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of extra chat actions (e.g. red packet) under the input bar: icon above name, a tap calls
 * the item's listener with its id.
 */
public class ImSDKChatExtendMenu extends LinearLayout {

	public interface ImSDKChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public ImSDKChatExtendMenu(Context context) {
		this(context, null);
	}

	public ImSDKChatExtendMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void registerMenuItem(int nameRes, int drawableRes, final int itemId,
			final ImSDKChatExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(nameRes);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		// The padding is 12 dp converted to pixels by the screen density, for example 36 px at
		// density 3.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the item then does nothing when tapped.
				if (listener != null) {
					listener.onClick(itemId, v);
				}
			}
		});
		addView(item);
	}
}

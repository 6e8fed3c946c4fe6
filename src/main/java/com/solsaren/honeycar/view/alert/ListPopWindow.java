/*
 * Wraps a caller's adapter in a plain ListView and shows it below an anchor as a focusable popup
 * of fixed size, with one method that toggles it open or shut.
 */
package com.solsaren.honeycar.view.alert;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list (width × height) under an anchor view; the adapter's rows handle their clicks.
 */
public class ListPopWindow extends PopupWindow {

	public ListPopWindow(Activity mContext, BaseAdapter adapter, int width, int height) {
		super(new ListView(mContext), width, height, true);
		((ListView) getContentView()).setAdapter(adapter);
		// The list gets an opaque white background, and together with outside-touchable a tap
		// outside the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
	}

	/**
	 * 在anchor下方显示，已显示时关闭
	 */
	public void showPopupWindow(View anchor) {
		// Two calls with the same anchor first show the popup, then hide it.
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(anchor);
		}
	}
}

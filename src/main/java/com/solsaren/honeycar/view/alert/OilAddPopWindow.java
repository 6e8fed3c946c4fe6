/*
 * Shows a centered, content-sized popup telling the user how much fuel a FuelEvent added, together
 * with its description. The popup closes on its button or on a tap outside. The activity is kept
 * so the popup is not shown over a finishing window.
 */
package com.solsaren.honeycar.view.alert;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.FuelEvent;

/**
 * 加油到账提示：显示FuelEvent的说明与到账的油量，点击关闭。
 */
public class OilAddPopWindow extends PopupWindow {

	private Activity mContext;

	public OilAddPopWindow(Activity mContext, FuelEvent event) {
		// The layout is inflated with no parent, so the popup size comes from the WRAP_CONTENT
		// values given here.
		super(mContext.getLayoutInflater().inflate(R.layout.pop_oil_add, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mContext = mContext;
		View view = getContentView();
		((TextView) view.findViewById(R.id.oil_add_fuel)).setText("+" + event.getFuel());
		((TextView) view.findViewById(R.id.oil_add_desc)).setText(event.getDesc());
		view.findViewById(R.id.oil_add_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A fully transparent background means only the inflated layout is visible, while taps
		// outside still dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/**
	 * 在parent所在窗口的中间显示
	 */
	public void showPopupWindow(View parent) {
		// Skips an activity that is finishing, whose window may be going away, and ignores a
		// second call while the popup is already shown.
		if (!mContext.isFinishing() && !isShowing()) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
}

/*
 * Maps a boolean status onto the platform Switch's checked state.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch; a tap or slide flips it. status is its on state.
 */
public class SlideSwitch extends Switch {

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(boolean status) {
		setChecked(status);
	}

	public boolean getStatus() {
		return isChecked();
	}
}

/*
 * Abstract base for guide fragments that supplies an empty click handler to override.
 */
package com.solsaren.honeycar.view.user.guide;

import android.view.View;

import com.solsaren.honeycar.view.BaseFragment;

public abstract class BaseGuideFragment extends BaseFragment implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}

/*
 * Shows a fixed service-product layout under its own title, with the menu cleared, and its refresh
 * hook, which is called once when the activity is created, does nothing.
 */
package com.solsaren.honeycar.view.user.goodsbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.view.BaseFragment;

public class GoodsBoxInfoFragment extends BaseFragment implements Irefacesh {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_config_goodsbox_item_info,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refacsh();
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("服务产品");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items left by the previous screen before the base class adds its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}

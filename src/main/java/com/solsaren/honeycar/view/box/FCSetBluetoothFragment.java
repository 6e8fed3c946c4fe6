/*
 * First setup screen for the box. One button opens the system Bluetooth settings so the user can
 * pair a device there; the other tells the hosting screen to move on. It keeps no state of its
 * own. Moving forward is a local broadcast, so whatever registered for that action decides which
 * step comes next.
 */
package com.solsaren.honeycar.view.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseFragment;

public class FCSetBluetoothFragment extends BaseFragment implements
		View.OnClickListener {
	private Button first_conntent_to_settings;
	private Button first_conntent_to_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_box_first_conntent_set_bluetooth,
				container, false);
		first_conntent_to_settings = (Button) rootView.findViewById(R.id.first_conntent_to_settings);
		first_conntent_to_next = (Button) rootView.findViewById(R.id.first_conntent_to_next);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		first_conntent_to_settings.setOnClickListener(this);
		first_conntent_to_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_conntent_to_settings:
			// Pairing happens in the system screen; this fragment gets no result back from it.
			Intent intent_to_settings = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			mContext.startActivity(intent_to_settings);
			break;
		case R.id.first_conntent_to_next:
			// The value 4 travels in the first_conntent_next_to extra. This fragment does not act
			// on it; the listener for the first_conntent_to_next action does.
			Intent intent = new Intent("first_conntent_to_next");
			intent.putExtra("first_conntent_next_to", 4);
			AppUtil.sendLocalBroadcast(mContext, intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Empty BaseFragment callbacks; this screen loads nothing.
	 */
	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestID, String response) {

	}
}

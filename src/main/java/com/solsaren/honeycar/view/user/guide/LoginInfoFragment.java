/*
 * Shows the account screen. It fills the phone number and share code from values stored by SPUtil,
 * with empty text when either is absent. Two rows open LoginInfoUpdateFragment: type 1 changes the
 * login password and type 2 changes the payment password. Each one is added over the current
 * screen in the fm_null container, with slide animations and a back-stack entry, so pressing back
 * returns here.
 */
package com.solsaren.honeycar.view.user.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.util.SPUtil;

/**
 * 帐号设置
 * 
 */
public class LoginInfoFragment extends BaseGuideFragment implements
		View.OnClickListener {

	private TextView config_guide_login_phone;
	private TextView config_guide_login_invitation;
	private RelativeLayout layout_update_password;
	private RelativeLayout layout_update_bay_password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_config_guide_logininfo,
				container, false);
		config_guide_login_phone = (TextView) rootView
				.findViewById(R.id.config_guide_login_phone);
		layout_update_password = (RelativeLayout) rootView
				.findViewById(R.id.layout_update_password);
		layout_update_bay_password = (RelativeLayout) rootView
				.findViewById(R.id.layout_update_bay_password);
		config_guide_login_invitation = (TextView) rootView
				.findViewById(R.id.config_guide_login_invitation);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("帐号设置");
		setBackIcon();
		// Reads the values already saved on the device rather than asking the server.
		config_guide_login_phone.setText(SPUtil.getUserinfo(mContext,
				"mobile", ""));
		config_guide_login_invitation.setText(SPUtil.getUserinfo(
				mContext, "sharecode", ""));
		
		layout_update_password.setOnClickListener(this);
		layout_update_bay_password.setOnClickListener(this);
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// The four animations cover, in order, entering, exiting, and entering and exiting again
		// when the back stack is popped.
		transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
				R.anim.dock_left_enter, R.anim.dock_right_exit);
		switch (v.getId()) {
		case R.id.layout_update_password:
			// add rather than replace keeps this fragment underneath. addToBackStack lets the back
			// action remove the new screen.
			transaction.add(R.id.fm_null, LoginInfoUpdateFragment.getInstance(1));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.layout_update_bay_password:
			transaction.add(R.id.fm_null, LoginInfoUpdateFragment.getInstance(2));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		// For any other view, the transaction is begun but never committed, so nothing changes.
		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears menu items left by other screens so this page shows none of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}

/*
 * Hosts the login flow in one container, starting with LoginFragment, and passes activity results
 * and menu selections to whichever fragment is in that container. Back presses pop the fragment
 * back stack; with an empty stack, leaving needs two presses within two seconds, and any back
 * stack change hides the soft keyboard.
 */
package com.solsaren.honeycar.view.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseActivity;
import com.solsaren.honeycar.view.login.LoginFragment;

public class LoginActivity extends BaseActivity {

	public FragmentManager fragmentManager;
	private FrameLayout main_fragment;
	private InputMethodManager mInputMethodManager;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 until then.
	 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_null);
		mInputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		init();
	}

	private void init() {
		fragmentManager = getSupportFragmentManager();
		// The listener reads main_fragment, assigned just below; it runs on later back stack
		// changes, after that assignment.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (mInputMethodManager != null) {
					mInputMethodManager.hideSoftInputFromWindow(main_fragment.getWindowToken(), 0);
				}
			}
		});
		main_fragment = (FrameLayout) findViewById(R.id.fm_null);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fm_null, new LoginFragment());
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		android.support.v4.app.Fragment mFragment = fragmentManager.findFragmentById(R.id.fm_null);
		// With no fragment in the container, back presses do nothing.
		if (mFragment != null) {
			if (fragmentManager.getBackStackEntryCount() <= 0) {
				// Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the hint twice,
				// since each hint resets exitTime.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast mToast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
					// The message view's own background is cleared to transparent.
					mToast.getView().findViewById(android.R.id.message)
							.setBackgroundResource(android.R.color.transparent);
					mToast.show();
					exitTime = System.currentTimeMillis();
				} else {
					this.finish();
					super.onBackPressed();
				}
			} else {
				fragmentManager.popBackStack();
			}
		}
	}

	@Override
	protected void onSuccess(int requestId, String result) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		android.support.v4.app.Fragment fragment = fragmentManager.findFragmentById(R.id.fm_null);
		// Results go only to the fragment currently in the container.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		android.support.v4.app.Fragment fragment = fragmentManager.findFragmentById(R.id.fm_null);
		// Home acts as back only when the fragment did not handle the item; true is returned in
		// every case.
		boolean onOptionsItemSelected = fragment.onOptionsItemSelected(item);
		if (!onOptionsItemSelected) {
			int i = item.getItemId();
			if (i == android.R.id.home) {
				this.onBackPressed();
			}
		}
		return true;
	}
}

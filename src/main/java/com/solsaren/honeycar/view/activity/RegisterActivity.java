/*
 * Shows the registration screen by placing a new RegisterFragment into the fm_null container of an
 * otherwise empty layout, and makes the action bar's home button act as Back.
 */
package com.solsaren.honeycar.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.register.RegisterFragment;

/**
 * 注册页面
 */
public class RegisterActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_null);

		getActionBar().setHomeButtonEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RegisterFragment fragment = new RegisterFragment();
		ft.replace(R.id.fm_null, fragment, null);
		// The transaction is not added to the back stack, so Back leaves the activity instead of
		// removing the fragment.
		ft.commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        
        switch (item.getItemId()) { // Handle item selection
        // Returning true marks the home press as handled; every other item goes to the default
        // handling.
        case android.R.id.home:
            onBackPressed();
            ret = true;
            break;
        default:
        	ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
	
}

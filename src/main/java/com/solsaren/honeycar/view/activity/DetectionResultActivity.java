/*
 * Shows DetectionResultFragment, which receives the trouble-code array from the intent, and makes
 * the action bar's home button act as back.
 */
package com.solsaren.honeycar.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseActivity;
import com.solsaren.honeycar.view.box.DetectionResultFragment;

public class DetectionResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_null);

        // This array is null when the caller did not put a dtcs extra; it is passed to the
        // fragment unchanged.
        String[] mDTCs = getIntent().getStringArrayExtra("dtcs");

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace runs on every create, including recreation, so a restored fragment is swapped
        // for a new one built from the intent.
        transaction.replace(R.id.fm_null, DetectionResultFragment.getInstance(mDTCs));
        transaction.commit();

        getActionBar().setDisplayShowHomeEnabled(true);
        // setHomeButtonEnabled exists only from API 14, so it is guarded by the version check.
        if(Build.VERSION.SDK_INT >= 14){
            getActionBar().setHomeButtonEnabled(true);
        }

	}

    @Override
    protected void onSuccess(int requestId, String result) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            // Home goes through onBackPressed, so tapping it has the same effect as the back key.
            this.onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }
}

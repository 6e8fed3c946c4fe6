package com.solsaren.honeycar.view.activity;

import android.os.Bundle;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseActivity;
import com.solsaren.honeycar.view.address.AddressSelectFragment;

/**
 * 选择城市：extra "level" 为要选到的级别，选中后以 "city_code" 返回。
 */
public class AddressSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_null);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fm_null, AddressSelectFragment.getInstance("0", getIntent().getIntExtra("level", 2)))
					.commit();
		}
	}

	@Override
	protected void onSuccess(int requestId, String result) {

	}
}

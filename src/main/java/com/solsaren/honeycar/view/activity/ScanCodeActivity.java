/*
 * Takes a code typed into a text field and returns it to the starting activity as the SCAN_RESULT
 * extra with RESULT_OK, then closes. Leaving with back instead gives the default canceled result
 * with no extra.
 */
package com.solsaren.honeycar.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solsaren.honeycar.R;

/**
 * 扫码页面：得到的码（此处输入）以SCAN_RESULT返回给调用者（请求码11，由MainActivity处理）。
 */
public class ScanCodeActivity extends Activity {

	/**
	 * The caller reads the returned code under this key, so it must stay in step with that reader.
	 */
	public static final String SCAN_RESULT = "result";

	private EditText scan_code_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_code);
		scan_code_value = (EditText) findViewById(R.id.scan_code_value);
		Button scan_code_ok = (Button) findViewById(R.id.scan_code_ok);
		scan_code_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = scan_code_value.getText().toString().trim();
				// A blank or whitespace-only entry trims to an empty string and is ignored, so the
				// page stays open and no result is set.
				if (TextUtils.isEmpty(code)) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(SCAN_RESULT, code);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

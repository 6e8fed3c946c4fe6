package com.solsaren.honeycar.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 导航页：百度导航规划好路线后打开（BaiduMapUtil，extra "routePlanNode" 为起点）。
 * 导航画面由百度导航SDK提供，这里只是承载它的页面。
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("导航");
		setContentView(view);
	}
}

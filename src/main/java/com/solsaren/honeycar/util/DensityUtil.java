package com.solsaren.honeycar.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp与px的换算
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕的纵横比（长边/短边）
	 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float h = Math.max(dm.widthPixels, dm.heightPixels);
		float w = Math.min(dm.widthPixels, dm.heightPixels);
		return h / w;
	}
}

package com.solsaren.honeycar.util;

import android.graphics.Bitmap;

/**
 * 上传用的照片：缩小到480×800左右并转为Base64
 */
public class PictureUtil {

	public static Bitmap getSmallBitmap(String filePath) {
		return BitmapUtil.getSmallBitmap(filePath, 480, 800);
	}

	public static String bitmapToString(String filePath) {
		return BitmapUtil.bitmapToString(getSmallBitmap(filePath));
	}
}

package com.solsaren.honeycar.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享面板的创建
 */
public class OnekeyShareUtil {

	/**
	 * 图文链接
	 */
	public static OnekeyShare createTextAndImgOnekeyShare(Activity context, String imageUrl, String title, String text, String url) {
		OnekeyShare oks = createTextOnekeyShare(context, title, text);
		oks.setImageUrl(imageUrl);
		oks.setTitleUrl(url);
		oks.setUrl(url);
		return oks;
	}

	public static OnekeyShare createTextAndImgOnekeyShare(Activity context, Bitmap image, String title, String text, String url) {
		OnekeyShare oks = createTextOnekeyShare(context, title, text);
		oks.setImageData(image);
		oks.setTitleUrl(url);
		oks.setUrl(url);
		return oks;
	}

	public static OnekeyShare createTextOnekeyShare(Activity context, String title, String text) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(text);
		return oks;
	}

	/**
	 * 分享当前屏幕的截图
	 */
	public static OnekeyShare createImgOnekeyShare(Activity context) {
		View view = context.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return createImgOnekeyShare(context, bitmap);
	}

	public static OnekeyShare createImgOnekeyShare(Activity context, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImageUrl(imageUrl);
		return oks;
	}

	public static OnekeyShare createImgOnekeyShare(Activity context, Bitmap image) {
		OnekeyShare oks = new OnekeyShare();
		oks.setImageData(image);
		return oks;
	}
}

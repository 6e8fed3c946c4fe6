package com.solsaren.honeycar.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：用系统相机拍一张照片，存为文件，以"data"（文件路径）返回给调用者。
 */
public class CameraActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			finish();
			return;
		}
		if (savedInstanceState == null) {
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = saveBitmap(this, bitmap);
			if (path != null) {
				Intent result = new Intent();
				result.putExtra("data", path);
				setResult(RESULT_OK, result);
			}
		}
		finish();
	}

	/**
	 * 把图片存为JPEG文件，返回路径；失败返回null
	 */
	static String saveBitmap(Activity activity, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

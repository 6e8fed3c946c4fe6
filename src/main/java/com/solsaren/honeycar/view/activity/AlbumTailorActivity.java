package com.solsaren.honeycar.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.PictureUtil;
import com.solsaren.honeycar.view.user.guide.UserInfoFragment;
import com.solsaren.honeycar.widget.ClipView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 裁剪相册图片：extra "uri" 为选中的图片，"code" 为用途（头像为正方形框，证件为3:2框），
 * 返回裁剪后的文件路径 "data"；code为0时（网页上传）上传图片（user.commit_photo，id为extra "id"），
 * 返回服务器回复 "value"，结果码为id，同CameraTailorActivity。
 */
public class AlbumTailorActivity extends Activity implements View.OnClickListener {

	private ImageView album_tailor_img;
	private ClipView album_tailor_clip;
	private Bitmap bitmap;
	private int code;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_tailor);
		album_tailor_img = (ImageView) findViewById(R.id.album_tailor_img);
		album_tailor_clip = (ClipView) findViewById(R.id.album_tailor_clip);
		findViewById(R.id.album_tailor_cancel).setOnClickListener(this);
		findViewById(R.id.album_tailor_ok).setOnClickListener(this);

		code = getIntent().getIntExtra("code", 0);
		id = getIntent().getIntExtra("id", 0);
		bitmap = loadBitmap(getIntent().getStringExtra("uri"));
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		album_tailor_img.setImageBitmap(bitmap);
		album_tailor_clip.post(new Runnable() {
			@Override
			public void run() {
				// 居中的裁剪框，宽为控件宽的4/5
				int width = album_tailor_clip.getWidth() * 4 / 5;
				int height = code == UserInfoFragment.IMAGE_OPEN_EMBLEM ? width : width * 2 / 3;
				album_tailor_clip.setClipWidth(width);
				album_tailor_clip.setClipHeight(height);
				album_tailor_clip.setClipLeftMargin((album_tailor_clip.getWidth() - width) / 2);
				album_tailor_clip.setClipTopMargin((album_tailor_clip.getHeight() - height) / 2);
			}
		});
	}

	private Bitmap loadBitmap(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > 1280 || options.outHeight / options.inSampleSize > 1280) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(Uri.parse(uri));
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_tailor_cancel:
			finish();
			break;
		case R.id.album_tailor_ok:
			String path = CameraActivity.saveBitmap(this, crop());
			if (path == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			} else if (code == 0) {
				new UploadAsyncTask().execute(path);
			} else {
				Intent intent = new Intent();
				intent.putExtra("data", path);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * 裁剪框在图片上的部分
	 */
	private Bitmap crop() {
		RectF rect = new RectF(album_tailor_clip.getClipLeftMargin(), album_tailor_clip.getClipTopMargin(),
				album_tailor_clip.getClipLeftMargin() + album_tailor_clip.getClipWidth(),
				album_tailor_clip.getClipTopMargin() + album_tailor_clip.getClipHeight());
		Matrix inverse = new Matrix();
		album_tailor_img.getImageMatrix().invert(inverse);
		inverse.mapRect(rect);
		if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top,
				Math.max(1, (int) rect.width()), Math.max(1, (int) rect.height()));
	}

	/**
	 * 网页上传图片，返回服务器回复
	 */
	private class UploadAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			DialogUtil.showLoadingProgressDialog(AlbumTailorActivity.this, false);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", PictureUtil.bitmapToString(params[0]));
			map.put("type", "png");
			requestGson.setParams(map);
			requestGson.setMethod("user.commit_photo");
			requestGson.setId(id);
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogUtil.hideLoadingProgressDialog();
			if (result == null) {
				Toast.makeText(AlbumTailorActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
				return;
			}
			String resultStr = HttpConnection.isSuccess(AlbumTailorActivity.this, result);
			if (TextUtils.isEmpty(resultStr)) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("value", result.toString());
			setResult(id, intent);
			finish();
		}
	}
}

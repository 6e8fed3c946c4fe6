/*
 * Shows and replaces the image of one license record, a vehicle or a driving license, and reflects
 * its review state. The factory methods store a title, a shared License object and optionally a
 * local Bitmap, and refacsh then picks what to display and which buttons to show. A camera result
 * updates the License directly. A gallery pick first passes through a crop screen, and is then
 * encoded and uploaded by MyAsyncTask. The upload reply is copied into the same License instance
 * and refacsh runs again.
 */
package com.solsaren.honeycar.view.user.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.User.License;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.BitmapUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.PictureUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.AlbumTailorActivity;
import com.solsaren.honeycar.view.activity.CameraTailorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class ShowImageFragment extends BaseFragment implements
		OnClickListener {
	
	/**
	 * The title doubles as the license kind. Every branch on title, and the type given to
	 * MyAsyncTask, compares against these two strings, so a title matching neither shows no sample
	 * image and starts no picker.
	 */
	public static String CAR="行驶证";
	public static String DRIVING="驾驶证";
	
	private String title;
	private License license;

	private Bitmap photo = null;

	private ImageView config_guide_show_img;
	private Button btn_confirm;
	
	private RelativeLayout rlayout_btn;
	private TextView tv_state_depict;
	private LinearLayout layout_shade;
	private Button btn_album;
	private Button btn_photograph;

	/**
	 * Request codes for the chain of started activities. A gallery pick (4 or 5) leads to the crop
	 * screen (6 or 3), whose result triggers the upload, while the camera screen (1 or 2) answers
	 * in one step. Each code must stay unique because onActivityResult branches only on it.
	 */
	private final int IMAGE_ZOOM_CAR = 6;
	private final int IMAGE_ZOOM_DRIVING = 3;
	private final int DRIVING_OPEN = 5;
	private final int CAR_OPEN = 4;
	private final int CAR_CAMERA = 1;
	private final int DRIVING_CAMERA = 2;
	
	private DisplayImageOptions options ;

	/**
	 * Keeps the caller's License reference rather than a copy, so every update made here is
	 * visible to the caller.
	 */
	public static ShowImageFragment getInstance(String title,
			License license) {
		ShowImageFragment fragment = new ShowImageFragment();
		fragment.title = title;
		fragment.license = license;
		return fragment;
	}
	public static ShowImageFragment getInstance(Bitmap bitmap) {
		ShowImageFragment fragment = new ShowImageFragment();
		fragment.photo = bitmap;
		return fragment;
	}
	public static ShowImageFragment getInstance(String title,
			License license,String path) {
		ShowImageFragment fragment = new ShowImageFragment();
		fragment.title = title;
		fragment.license = license;
		fragment.photo = PictureUtil.getSmallBitmap(path);
		return fragment;
	}

	public ShowImageFragment() {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.activity_config_guide_show_img, container, false);
		config_guide_show_img = (ImageView) rootView.findViewById(R.id.config_guide_show_img);
		btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
		rlayout_btn = (RelativeLayout) rootView.findViewById(R.id.rlayout_btn);
		tv_state_depict = (TextView) rootView.findViewById(R.id.tv_state_depict);
		layout_shade = (LinearLayout) rootView.findViewById(R.id.layout_shade);
		btn_album = (Button) rootView.findViewById(R.id.btn_album);
		btn_photograph = (Button) rootView.findViewById(R.id.btn_photograph);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(title);
		setBackIcon();
		
		// Failed loads show img_error, and images are cached in memory and on disk. RGB_565 uses 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_error).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		btn_confirm.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_photograph.setOnClickListener(this);

	}
	@Override
	public void refacsh() {
		// Order of choice: a local photo first. Next comes the sample drawable for the license
		// kind when the record has no image URL. Otherwise the remote image is loaded through
		// ImageLoader.
		if(photo!=null){
			// Portrait bitmaps are turned 90 degrees so the card is always landscape, e.g. 600x800
			// becomes 800x600 while 800x600 is kept.
			photo = photo.getHeight()>photo.getWidth()?BitmapUtil.rotateBitmap(photo, 90):photo;
			config_guide_show_img.setImageBitmap(photo);
		} else if (TextUtils.isEmpty(license.getImage())) {
			if(title.equals(CAR)){
				config_guide_show_img.setImageResource(R.drawable.demo_car);
			}else if(title.equals(DRIVING)){
				config_guide_show_img.setImageResource(R.drawable.demo_driving);
			}
		} else {
			ImageLoader.getInstance().displayImage(license.getImage(),
					config_guide_show_img, options);
		}
		
		tv_state_depict.setText(license.getMessage());
		
		// States 0 and 1 change nothing, so the visibility from the layout, or from an earlier
		// refacsh on the same views, stays in place.
		switch (license.getState()) {
		case 2://审核成功
			btn_confirm.setVisibility(View.VISIBLE);
			rlayout_btn.setVisibility(View.GONE);
			break;
			
		case -1://审核失败	
			layout_shade.setVisibility(View.GONE);
			rlayout_btn.setVisibility(View.VISIBLE);
			break;
		case 0://默认状态	
			break;
		case 1://待审核	
			break;
		}
		
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Confirming closes this screen by popping the host's back stack, so mContext must be
			// a FragmentActivity for the cast to hold.
			FragmentManager fragmentManager = ((FragmentActivity) mContext)
					.getSupportFragmentManager();
			fragmentManager.popBackStack();
			break;
		case R.id.btn_album://从相册选择
			// The picker's result does not carry the title, so the request code is what records
			// which license kind the picked image belongs to.
			Intent intent_location = new Intent(Intent.ACTION_PICK,null);
			intent_location.setType("image/*");
			if(title.equals(CAR)){
				mContext.startActivityForResult(intent_location, CAR_OPEN);
			}else if(title.equals(DRIVING)){
				mContext.startActivityForResult(intent_location, DRIVING_OPEN);
			}
			
			break;
		case R.id.btn_photograph://拍照
			Intent intent = new Intent(mContext,CameraTailorActivity.class);
			// The camera result comes back under code 1 or 2 and is applied in onActivityResult
			// without an upload from this fragment.
			intent.putExtra("type", title);
			if(title.equals(CAR)){
				mContext.startActivityForResult(intent, CAR_CAMERA);
			}else if(title.equals(DRIVING)){
				mContext.startActivityForResult(intent, DRIVING_CAMERA);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		
		// Only some codes use these extras: image, state and message come from the camera screen,
		// and data is the local file path from camera and crop screens alike. An absent state
		// defaults to 0.
		String image = data.getStringExtra("image");
		int state = data.getIntExtra("state", 0);
		
		String path = data.getStringExtra("data");
		String message = data.getStringExtra("message");
		switch (requestCode) {
		case CAR_CAMERA://启动行驶证照相
			// The camera result's image, state and message go straight into the shared License,
			// and the local file is shown in place of the remote image.
			license.setImage(image);
			license.setState(state);
			license.setMessage(message);
			
			photo = PictureUtil.getSmallBitmap(path);
			photo = photo.getHeight()>photo.getWidth()?BitmapUtil.rotateBitmap(photo, 90):photo;
			config_guide_show_img.setImageBitmap(photo);
			break;
		case DRIVING_CAMERA://启动驾驶证照相
			license.setImage(image);
			license.setState(state);
			license.setMessage(message);
			
			photo = PictureUtil.getSmallBitmap(path);
			photo = photo.getHeight()>photo.getWidth()?BitmapUtil.rotateBitmap(photo, 90):photo;
			config_guide_show_img.setImageBitmap(photo);
			break;
			
		case IMAGE_ZOOM_DRIVING:
			String content_driving = getContent(path);
			
			DialogUtil.showLoadingProgressDialog(mContext, false);
			new MyAsyncTask(mContext,DRIVING,content_driving).execute();
			break;
		case CAR_OPEN://裁剪行驶证图片文件
			
			// A gallery pick is not uploaded directly. Its content URI goes to AlbumTailorActivity
			// with the follow-up code, as both the "code" extra and the request code, so the crop
			// result lands in the IMAGE_ZOOM_CAR branch.
			Intent intent_car = new Intent(mContext,AlbumTailorActivity.class);
			intent_car.putExtra("uri", data.getData().toString());
			intent_car.putExtra("code",IMAGE_ZOOM_CAR);
			mContext.startActivityForResult(intent_car, IMAGE_ZOOM_CAR);
			break;
			
		case IMAGE_ZOOM_CAR:
			String content_car = getContent(path);
			
			DialogUtil.showLoadingProgressDialog(mContext, false);
			new MyAsyncTask(mContext,CAR,content_car).execute();
			break;
		case DRIVING_OPEN://裁剪驾驶证图片文件
			Intent intent_driving = new Intent(mContext,AlbumTailorActivity.class);
			intent_driving.putExtra("uri", data.getData().toString());
			intent_driving.putExtra("code",IMAGE_ZOOM_DRIVING);
			mContext.startActivityForResult(intent_driving, IMAGE_ZOOM_DRIVING);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Loads a reduced bitmap, turns portrait to landscape as refacsh does, and encodes it with
	 * BitmapUtil.bitmapToString for the request's "content" parameter.
	 */
	private String getContent(String path){
		Bitmap bitmap = PictureUtil.getSmallBitmap(path);
		return BitmapUtil.bitmapToString(bitmap.getHeight()>bitmap.getWidth()?BitmapUtil.rotateBitmap(bitmap, 90):bitmap);
	}
	
	private class MyAsyncTask extends BaseAsyncTask {
		private String type = "";
		private String content = "";
		
		public MyAsyncTask(Activity mContext, String type_, String content_) {
			super(mContext);
			type = type_;
			content = content_;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			if (params != null) {
				RequestGson requestGson = new RequestGson();

				Map<String, String> map = new HashMap<String, String>();
				map.put("content", content);
				requestGson.setParams(map);
						
				if(CAR.equals(type)){
					requestGson.setMethod("user.commit_car_license");
				}else if(DRIVING.equals(type)){
					requestGson.setMethod("user.commit_driving_license");
				}
				
				JSONObject json = null;
				try {
					json = HttpConnection.content2Http(requestGson);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return json;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogUtil.hideLoadingProgressDialog();
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(ShowImageFragment.this.mContext, result);
				// A null or empty payload from HttpConnection.isSuccess is treated as nothing to
				// merge, and the screen is left as it was.
				if (resultStr == null || "".equals(resultStr)) {
					return ;
				}
				
				Gson gson = new Gson();
				License license_tmp = gson.fromJson(resultStr, License.class);
				// Fields are copied into the existing License instead of replacing the reference,
				// so the object given to getInstance stays current.
				license.setImage(license_tmp.getImage());
				license.setMessage(license_tmp.getMessage());
				license.setState(license_tmp.getState());
				refacsh();
				Toast.makeText(ShowImageFragment.this.mContext, "图片上传成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Frees the bitmap's pixels when the screen stops. The view is cleared too so it never
		// draws a recycled bitmap, and a later refacsh falls back to the License's image or the
		// sample.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
			config_guide_show_img.setImageResource(0);
		}
		System.gc();
	}
	
}

/*
 * Shows the user's vehicle-license and driver's-license verification screen and handles uploading
 * a photo for each. Both licenses are loaded from locally stored user info when the activity is
 * created, and each license's state code decides whether a tap opens an image view or a dialog
 * offering album or camera. An album pick goes through a cropping activity, then is shrunk, turned
 * to landscape and encoded to a string before the inner task sends it. The task's reply overwrites
 * the matching license and opens the image view, while camera results carry the image, message and
 * state back directly. refacsh repaints the labels and icons from the two license objects.
 */
package com.solsaren.honeycar.view.user.guide;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.BitmapUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.PictureUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.AlbumTailorActivity;
import com.solsaren.honeycar.view.activity.CameraTailorActivity;
import com.solsaren.honeycar.view.user.UserFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AuthenticationInfoFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Labels for the two license kinds. They serve as dialog titles, as the type passed to
	 * ShowImageFragment and the task, and as the key that createAlert and the task compare with
	 * equals.
	 */
	public static String CAR = "行驶证";
	public static String DRIVING = "驾驶证";

	private TextView tv_car_license_certification;

	private LinearLayout config_guide_layout_car_license;
	private TextView config_guide_car_license;
	private ImageView config_guide_car_license_img;

	private LinearLayout config_guide_layout_driving_license;
	private TextView config_guide_driving_license;
	private TextView tv_driving_license_certification;
	private ImageView config_guide_driving_license_img;
	private TextView tv_authenticationinfo_prompt;

	private AlertDialog alert;
	/**
	 * Request codes for startActivityForResult: camera 1 and 2, album pick 4 and 5, crop 6 (car)
	 * and 3 (driving). All six must stay distinct because onActivityResult switches on the request
	 * code alone.
	 */
	private final int CAR_CAMERA = 1;
	private final int DRIVING_CAMERA = 2;

	private final int CAR_OPEN = 4;
	private final int DRIVING_OPEN = 5;

	private final int IMAGE_ZOOM_CAR = 6;
	private final int IMAGE_ZOOM_DRIVING = 3;

	/**
	 * Filled from locally stored user info in onActivityCreated and updated in place by activity
	 * results and uploads. refacsh reads them to repaint the two rows.
	 */
	private User.License car_lincense;
	private User.License driving_lincense;

	/**
	 * Path of the last cropped album image. It is set just before an upload starts and read in the
	 * task's onPostExecute, so the image fragment can show the local file.
	 */
	private String photoPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.activity_config_guide_authenticationinfo, container,
				false);

		// Fragments are added over one another in fm_null, so a clickable root keeps taps from
		// falling through to the screen underneath.
		rootView.setClickable(true);

		config_guide_layout_car_license = (LinearLayout) rootView
				.findViewById(R.id.config_guide_layout_car_license);

		config_guide_car_license = (TextView) rootView
				.findViewById(R.id.config_guide_car_license);
		tv_car_license_certification = (TextView) rootView
				.findViewById(R.id.tv_car_license_certification);

		config_guide_car_license_img = (ImageView) rootView
				.findViewById(R.id.config_guide_car_license_img);

		config_guide_layout_driving_license = (LinearLayout) rootView
				.findViewById(R.id.config_guide_layout_driving_license);
		config_guide_driving_license = (TextView) rootView
				.findViewById(R.id.config_guide_driving_license);
		tv_driving_license_certification = (TextView) rootView
				.findViewById(R.id.tv_driving_license_certification);
		config_guide_driving_license_img = (ImageView) rootView
				.findViewById(R.id.config_guide_driving_license_img);

		tv_authenticationinfo_prompt = (TextView) rootView
				.findViewById(R.id.tv_authenticationinfo_prompt);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("用户认证");
		setBackIcon();

		// The licenses must be loaded here, before the click listeners are set, because onClick
		// reads their state.
		User user = SPUtil.GetLocationUserInfo(mContext);
		car_lincense = user.getCarLicense();
		driving_lincense = user.getDrivingLicense();

		config_guide_layout_car_license.setOnClickListener(this);
		tv_authenticationinfo_prompt.setOnClickListener(this);
		config_guide_layout_driving_license.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// A transaction with slide animations is prepared on every click, but it is committed only
		// on the branches that add a fragment.
		FragmentTransaction transaction = ((FragmentActivity) mContext)
				.getSupportFragmentManager().beginTransaction();
		transaction
				.setCustomAnimations(R.anim.dock_right_enter,
						R.anim.dock_left_exit, R.anim.dock_left_enter,
						R.anim.dock_right_exit);

		switch (v.getId()) {
		case R.id.config_guide_layout_car_license:

			// States -1, 2 and 3 (failed, in progress and verified, as refacsh labels them) open
			// the image view. States 0 and 1 (not uploaded and waiting) let the user supply a new
			// photo.
			switch (car_lincense.getState()) {
			case -1:
			case 3:
			case 2:

				transaction.add(R.id.fm_null,
						ShowImageFragment.getInstance(CAR, car_lincense));
				transaction.addToBackStack(null);
				transaction.commit();
				break;

			case 0:
			case 1:
				// Request code 103 marks the vehicle license, so onRequestPermissionsResult can
				// open the right dialog once camera access is granted.
				if (AppUtil.isPermissionExist((FragmentActivity) mContext,
						Manifest.permission.CAMERA, 103)) {
					createAlert(CAR);

					if (!alert.isShowing()) {
						alert.show();
					}

				} else {
					// 不存在，就执行权限开户申请啦
					ActivityCompat.requestPermissions(mContext, new String[] {
							Manifest.permission.CAMERA }, 103);

				}
				break;
			default:
				break;
			}

			break;
		case R.id.tv_authenticationinfo_prompt:

			transaction.add(
					R.id.fm_null,
					BaseWebViewFragment
							.getInstance(
									"http://share.carapp.example/native/share/driver_certified_rights.html",
									""));
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.config_guide_layout_driving_license:

			// Same state split as the vehicle row, but this branch uses request code 104.
			switch (driving_lincense.getState()) {
			case -1:
			case 3:
			case 2:
				transaction.add(R.id.fm_null,
						ShowImageFragment.getInstance(DRIVING, driving_lincense));
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			case 0:
			case 1:
				if (AppUtil.isPermissionExist((FragmentActivity) mContext,
						Manifest.permission.CAMERA, 104)) {
					createAlert(DRIVING);

					if (!alert.isShowing()) {
						alert.show();
					}

				} else {
					// 不存在，就执行权限开户申请啦
					ActivityCompat.requestPermissions(mContext, new String[] {
							Manifest.permission.CAMERA }, 104);

				}

				break;
			default:
				break;
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// 行驶证
		case 103:
			// An empty result array is treated the same as a denial and shows the error message.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createAlert(CAR);

				if (!alert.isShowing()) {
					alert.show();
				}

			} else {
				DialogUtil.showMsg(mContext, "调用摄像头时发生异常，请检查您的设备授权！");
			}
			break;
		// 驾驶证
		case 104:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createAlert(DRIVING);

				if (!alert.isShowing()) {
					alert.show();
				}
			} else {
				DialogUtil.showMsg(mContext, "调用摄像头时发生异常，请检查您的设备授权！");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a fresh two-item dialog on each call and stores it in alert, which the item listener
	 * dismisses. Item 0 starts an image picker and item 1 starts the camera-crop activity with
	 * title as its type extra. Request codes follow title, so a title equal to neither CAR nor
	 * DRIVING starts nothing.
	 */
	private void createAlert(final String title) {

		alert = new AlertDialog.Builder(mContext,
				R.style.CustomAlertDialogBackground)
				.setItems(new String[] { "本地相册", "拍照上传" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									alert.dismiss();

									Intent intent_location = new Intent(
											Intent.ACTION_PICK, null);
									intent_location.setType("image/*");

									if (title.equals(CAR)) {
										mContext.startActivityForResult(
												intent_location, CAR_OPEN);
									} else if (title.equals(DRIVING)) {
										mContext.startActivityForResult(
												intent_location, DRIVING_OPEN);
									}
									break;
								case 1:
									alert.dismiss();

									Intent intent = new Intent(mContext,
											CameraTailorActivity.class);
									intent.putExtra("type", title);
									if (title.equals(CAR)) {
										mContext.startActivityForResult(intent,
												CAR_CAMERA);
									} else if (title.equals(DRIVING)) {
										mContext.startActivityForResult(intent,
												DRIVING_CAMERA);
									}
									break;
								default:
									break;
								}
							}
						}).setTitle("设置" + title).create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result with null data is ignored for every request code.
		if (data == null) {
			return;
		}

		FragmentTransaction transaction = null;
		// Extras are read up front for all codes, but only the camera branches use image, message,
		// state and data. A missing state defaults to 0, which refacsh shows as not uploaded.
		String image = data.getStringExtra("image");
		String message = data.getStringExtra("message");
		int state = data.getIntExtra("state", 0);
		String path = data.getStringExtra("data");

		switch (requestCode) {
		case CAR_CAMERA:
			car_lincense.setImage(image);
			car_lincense.setState(state);
			car_lincense.setMessage(message);

			transaction = ((FragmentActivity) mContext)
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.dock_right_enter,
					R.anim.dock_left_exit, R.anim.dock_left_enter,
					R.anim.dock_right_exit);
			transaction.add(R.id.fm_null,
					ShowImageFragment.getInstance(ShowImageFragment.CAR,
							car_lincense, path));
			transaction.addToBackStack(null);
			// commitAllowingStateLoss avoids the IllegalStateException that plain commit throws if
			// the activity's state has already been saved when the result is delivered.
			transaction.commitAllowingStateLoss();

			break;
		case DRIVING_CAMERA:

			driving_lincense.setImage(image);
			driving_lincense.setState(state);
			driving_lincense.setMessage(message);

			transaction = ((FragmentActivity) mContext)
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.dock_right_enter,
					R.anim.dock_left_exit, R.anim.dock_left_enter,
					R.anim.dock_right_exit);
			transaction.add(R.id.fm_null,
					ShowImageFragment.getInstance(ShowImageFragment.DRIVING,
							driving_lincense, path));
			transaction.addToBackStack(null);

			transaction.commitAllowingStateLoss();
			break;

		// For an album pick, the chosen URI goes to the crop activity. Its result comes back under
		// IMAGE_ZOOM_DRIVING (3) or IMAGE_ZOOM_CAR (6), which lead to the upload branches below.
		case DRIVING_OPEN:
			Intent intent_driving = new Intent(mContext,
					AlbumTailorActivity.class);
			intent_driving.putExtra("uri", data.getData().toString());
			intent_driving.putExtra("code", IMAGE_ZOOM_DRIVING);

			mContext.startActivityForResult(intent_driving, IMAGE_ZOOM_DRIVING);
			break;
		case CAR_OPEN:
			Intent intent_car = new Intent(mContext, AlbumTailorActivity.class);
			intent_car.putExtra("uri", data.getData().toString());
			intent_car.putExtra("code", IMAGE_ZOOM_CAR);
			mContext.startActivityForResult(intent_car, IMAGE_ZOOM_CAR);
			break;
		case IMAGE_ZOOM_CAR:

			// The cropped file path is kept in photoPath for onPostExecute. The loading dialog
			// shown here is hidden when the task finishes, whether or not the upload succeeded.
			photoPath = data.getStringExtra("data");
			String content_car = getContent(photoPath);

			DialogUtil.showLoadingProgressDialog(mContext, false);
			new MyAsyncTask(mContext, CAR, content_car).execute();

			break;
		case IMAGE_ZOOM_DRIVING:

			photoPath = data.getStringExtra("data");
			String content_driving = getContent(photoPath);

			DialogUtil.showLoadingProgressDialog(mContext, false);
			new MyAsyncTask(mContext, DRIVING, content_driving).execute();

			break;
		default:
			break;
		}

	}

	/**
	 * Loads a reduced bitmap of the file and rotates it 90 degrees only when it is taller than
	 * wide, then returns BitmapUtil's string encoding. For example, a bitmap 600 wide by 800 high
	 * is rotated, while one 800 wide by 600 high is not.
	 */
	private String getContent(String path) {

		Bitmap bitmap = PictureUtil.getSmallBitmap(path);
		if (bitmap.getHeight() > bitmap.getWidth()) {
			bitmap = BitmapUtil.rotateBitmap(bitmap, 90f);
		}

		return BitmapUtil.bitmapToString(bitmap);
	}

	/**
	 * Left empty because uploads report back through MyAsyncTask instead of this callback.
	 */
	@Override
	public void onSuccess(int requestId, String result) {
	}

	/**
	 * 刷新状态
	 */
	@Override
	public void refacsh() {

		// Maps each state code to a label and icon: -1 failed, 3 verified, 2 in progress, 0 not
		// uploaded, 1 waiting. Any other code still updates the message text but leaves the
		// previous label and icon in place.
		if (config_guide_car_license != null) {
			tv_car_license_certification.setText(car_lincense.getMessage());
			switch (car_lincense.getState()) {
			case -1:
				config_guide_car_license.setText("认证失败");
				config_guide_car_license_img
						.setImageResource(R.drawable.icon_error1);
				break;

			case 3:
				config_guide_car_license.setText("已认证");
				config_guide_car_license_img
						.setImageResource(R.drawable.icon_ok);
				break;

			case 2:
				config_guide_car_license.setText("认证中");
				config_guide_car_license_img
						.setImageResource(R.drawable.icon_authing);
				break;
			case 0:
				config_guide_car_license.setText("未上传");
				config_guide_car_license_img
						.setImageResource(R.drawable.icon_to_4);
				break;
			case 1:
				config_guide_car_license.setText("等待认证");
				config_guide_car_license_img
						.setImageResource(R.drawable.icon_unauth);
				break;
			}
		}

		if (driving_lincense != null) {
			tv_driving_license_certification.setText(driving_lincense
					.getMessage());
			switch (driving_lincense.getState()) {
			case -1:
				config_guide_driving_license.setText("认证失败");
				config_guide_driving_license_img
						.setImageResource(R.drawable.icon_error1);
				break;

			case 3:
				config_guide_driving_license.setText("已认证");
				config_guide_driving_license_img
						.setImageResource(R.drawable.icon_ok);
				break;

			case 2:
				config_guide_driving_license.setText("认证中");
				config_guide_driving_license_img
						.setImageResource(R.drawable.icon_authing);
				break;
			case 0:
				config_guide_driving_license.setText("未上传");
				config_guide_driving_license_img
						.setImageResource(R.drawable.icon_to_4);
				break;
			case 1:
				config_guide_driving_license.setText("等待认证");
				config_guide_driving_license_img
						.setImageResource(R.drawable.icon_unauth);
				break;
			}
		}
	}

	/**
	 * Uploads one encoded image off the UI thread. type chooses the remote method and, in
	 * onPostExecute, which license is updated.
	 */
	private class MyAsyncTask extends BaseAsyncTask {

		private String type = "";
		private String content = "";

		public MyAsyncTask(Activity mContext, String type, String content) {
			super(mContext);
			this.type = type;
			this.content = content;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			if (params == null) {
				return null;
			}

			// The request carries the encoded image as its only parameter, content. A type
			// matching neither label leaves the method unset.
			RequestGson requestGson = new RequestGson();
			Map<String, String> map = new HashMap<String, String>();

			map.put("content", content);

			requestGson.setParams(map);

			if (CAR.equals(type)) {
				requestGson.setMethod("user.commit_car_license");
			} else if (DRIVING.equals(type)) {
				requestGson.setMethod("user.commit_driving_license");
			}

			// Network exceptions are printed and turned into a null result. onPostExecute then
			// only hides the loader and does nothing else.
			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogUtil.hideLoadingProgressDialog();
			if (result == null) {
				return;
			}
			// isSuccess yields the payload string. A null or empty value means no license update,
			// no toast and no navigation.
			String resultStr = HttpConnection.isSuccess(
					AuthenticationInfoFragment.this.mContext, result);

			if (resultStr == null || "".equals(resultStr)) {
				return;
			}

			// The reply is parsed as a License, and its image, message and state are copied into
			// the existing object so that refacsh and later taps see the new values.
			Gson gson = new Gson();
			User.License license_tmp = gson.fromJson(resultStr,
					User.License.class);
			if (type.equals(CAR)) {
				car_lincense.setImage(license_tmp.getImage());
				car_lincense.setMessage(license_tmp.getMessage());
				car_lincense.setState(license_tmp.getState());
				
			} else if (type.equals(DRIVING)) {
				driving_lincense.setImage(license_tmp.getImage());
				driving_lincense.setMessage(license_tmp.getMessage());
				driving_lincense.setState(license_tmp.getState());
			}

			// Flags UserFragment to refresh its user data.
			UserFragment.need_update_user = true;
			Toast.makeText(AuthenticationInfoFragment.this.mContext, "图片上传成功",
					Toast.LENGTH_SHORT).show();

			FragmentTransaction transaction = ((FragmentActivity) AuthenticationInfoFragment.this.mContext)
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.dock_right_enter,
					R.anim.dock_left_exit, R.anim.dock_left_enter,
					R.anim.dock_right_exit);
			transaction
					.add(R.id.fm_null,
							ShowImageFragment.getInstance(type,
									license_tmp, photoPath));
			transaction.addToBackStack(null);
			// The fragment is built from the parsed reply rather than the stored license, together
			// with the local photo path.
			transaction.commit();

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu before calling super drops items contributed earlier, so this screen
		// starts from an empty options menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}

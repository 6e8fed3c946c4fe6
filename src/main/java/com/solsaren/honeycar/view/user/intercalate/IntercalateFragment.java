/*
 * A settings screen with entries for login info, the welcome guide, a help page, a version check,
 * and a logout or login button. onClick handles every entry, either opening sub-fragments with
 * slide animations or running AsyncTasks that call the remote "app.check_version" and
 * "account.logout" methods. The version check can queue an APK download with the system
 * DownloadManager and keeps its id in default preferences. Logout clears the local session and
 * relabels the button through refacsh.
 */
package com.solsaren.honeycar.view.user.intercalate;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.entity.CheckVersion;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.LoadingActivity;
import com.solsaren.honeycar.view.activity.LoginActivity;
import com.solsaren.honeycar.view.user.guide.LoginInfoFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class IntercalateFragment extends BaseFragment implements OnClickListener{
	
	/**
	 * Both are set in onActivityCreated and used only inside the version check's dialog callback.
	 */
	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	
	private Button btn_quit;
	
	private TextView config_app_versionName;
	
	private RelativeLayout config_layout_interest;
	private RelativeLayout config_layout_check;
	private RelativeLayout rlayout_welcome_guide;
	private RelativeLayout config_layout_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_config_intercalate, container,
				false);
		
		btn_quit = (Button) v.findViewById(R.id.btn_quit);
		config_app_versionName = (TextView) v.findViewById(R.id.config_app_versionName);
		config_layout_interest = (RelativeLayout) v.findViewById(R.id.config_layout_interest);
		config_layout_check = (RelativeLayout) v.findViewById(R.id.config_layout_check);
		rlayout_welcome_guide = (RelativeLayout) v.findViewById(R.id.rlayout_welcome_guide);
		config_layout_login = (RelativeLayout) v.findViewById(R.id.config_layout_login);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("设置");
		setBackIcon();
		
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		btn_quit.setOnClickListener(this);
		config_layout_interest.setOnClickListener(this);
		config_layout_check.setOnClickListener(this);
		rlayout_welcome_guide.setOnClickListener(this);
		config_layout_login.setOnClickListener(this);
		
		config_app_versionName.setText("V "+SolsarenApplication.AppVersionName);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void refacsh() {
		// The null check skips relabelling when refacsh runs before onCreateView has bound the
		// button.
		if(btn_quit!=null){
			// The label follows the stored login. The btn_quit branch in onClick uses the same
			// check to decide whether a tap logs out or opens the login screen.
			if(SPUtil.CheakHasLoginUser(mContext)){
				btn_quit.setText("退出车蜜");
			}else{
				btn_quit.setText("立即登录");
			}
		}
	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	@Override
	public void onClick(View v) {
		// One animated transaction is built for every click, but only the login-info and help-page
		// branches add to it and commit it. In the other branches it is dropped uncommitted and
		// has no effect.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.dock_right_enter,
				R.anim.dock_left_exit, R.anim.dock_left_enter,
				R.anim.dock_right_exit);
		switch (v.getId()) {
		
		case R.id.config_layout_login:
			// add keeps this fragment underneath instead of replacing it. addToBackStack lets the
			// back key remove the new fragment and play the pop animations.
			transaction.add(R.id.fm_null, new LoginInfoFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.rlayout_welcome_guide:
			// Writes is_first=true into the preferences file named "LoadingActivity" with a
			// synchronous commit, so the value is stored before that activity starts and reads it.
			SharedPreferences sp = mContext.getSharedPreferences("LoadingActivity", Context.MODE_PRIVATE); 
			sp.edit().putBoolean("is_first", true).commit();
			
			Intent intent = new Intent(mContext,LoadingActivity.class);
			startActivity(intent);
			break;
		case R.id.config_layout_interest:
			transaction.add(R.id.fm_null,BaseWebViewFragment.getInstance("http://appweb.company.example/help/auth/index.html","" ));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.config_layout_check:
			// The dialog stays up until onPostExecute, which hides it on every outcome, including
			// a null reply.
			DialogUtil.showLoadingProgressDialog(mContext, false);
			
			new AsyncTask<String, Integer, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... params) {
					RequestGson requestGson = new RequestGson();
					requestGson.setMethod("app.check_version");

					JSONObject json = null;
					try {
						json = HttpConnection.content2Http(requestGson);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return json;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					DialogUtil.hideLoadingProgressDialog();
					
					if(result==null){
						Toast.makeText(mContext, "检测失败", Toast.LENGTH_SHORT)
						.show();
					}else{
						String resultStr = HttpConnection.isSuccess(mContext,
								result);
						
						// An empty string from isSuccess is taken as no newer version. Any other
						// value is parsed as a CheckVersion holding the update text and the
						// download URL.
						if("".equals(resultStr)){
							Toast.makeText(mContext, "已经是最新版了",
									Toast.LENGTH_SHORT).show();
						}else{
							Gson gson = new Gson();
							final CheckVersion checkVersion = gson.fromJson(resultStr,
									CheckVersion.class);
							
							new AlertDialog.Builder(
							mContext, R.style.CustomAlertDialogBackground).setTitle("发现新版本").setMessage(checkVersion.getUpdateContent())
							.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The download may run over mobile data or Wi-Fi but not while
									// roaming. Its MIME type is looked up from the URL's file
									// extension, e.g. a URL ending in ".apk" gives the extension
									// "apk".
									Uri resource = Uri.parse(checkVersion.getUrl());
									Request request = new Request(resource);
									request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
											| Request.NETWORK_WIFI);
									request.setAllowedOverRoaming(false);
									// 设置文件类型
									MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
									String mimeString = mimeTypeMap
											.getMimeTypeFromExtension(MimeTypeMap
													.getFileExtensionFromUrl(checkVersion.getUrl()));
									request.setMimeType(mimeString);
									// 在通知栏中显示
									request.setShowRunningNotification(true);
									request.setVisibleInDownloadsUi(true);
									// sdcard的目录下的download文件夹
									request.setDestinationInExternalPublicDir("/download/",
											"chemi.apk");
									request.setTitle(getResources().getString(R.string.app_name));
									// enqueue returns an id at once, before the download runs. The
									// id is kept under "honeycar_update" so the download can be
									// found later by that key.
									long id = downloadManager.enqueue(request);
									// 保存id
									prefs.edit().putLong("honeycar_update", id).commit();
								}
							})
							.setNegativeButton("下次再说", null).show();
						}
					}		
				}
				
			}.execute();
			break;
		case R.id.btn_quit:
			// Repeat taps inside the isFastClick(300) window do nothing, so one tap sends at most
			// one logout request.
			if (AppUtil.isFastClick(300)) {
				break;
			}
			if(SPUtil.CheakHasLoginUser(mContext)){
				new AsyncTask<String, Integer, JSONObject>() {

					@Override
					protected JSONObject doInBackground(String... params) {

						RequestGson requestGson = new RequestGson();
						requestGson.setMethod("account.logout");
						JSONObject json = null;
						try {
							json = HttpConnection.content2Http(requestGson);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return json;
					}

					@Override
					protected void onPostExecute(JSONObject result) {
						// A null reply leaves the session and the button untouched.
						if (result == null) {// 退出失败
						} else {
							String resultStr = HttpConnection.isSuccess(
									mContext, result);
							// The local session is cleared whatever text isSuccess returned. A
							// "true" result shows the success toast, and any other value is shown
							// as the message itself.
							AppUtil.logout(mContext);
							
							Toast.makeText(mContext,
									resultStr.equals("true")?"退出成功":resultStr,
									Toast.LENGTH_SHORT).show();
							refacsh();
							btn_quit.setText("立即登录");
							// When CheckAppIsRuning reports true, a non-cancelable dialog forces a
							// choice: log in again through LoginActivity, or quit. Both choices
							// finish the current activity.
							if(AppUtil.CheckAppIsRuning(mContext)){
								AlertDialog alert = new AlertDialog.Builder(
										mContext,R.style.CustomAlertDialogBackground)
										.setTitle("车蜜提示您")
										.setMessage("请登录后操作")
										.setCancelable(false)
										.setPositiveButton("马上登录", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent(mContext,LoginActivity.class);
												mContext.startActivity(intent);
												mContext.finish();
											}
										})
										.setNegativeButton("退出", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Toast.makeText(mContext,"退出",Toast.LENGTH_SHORT).show();
												mContext.finish();
											}
										}).create();
								// Any exception from show is printed instead of escaping the
								// callback.
								try {
									alert.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}.execute();
			}else{
				// Without a stored login, the button opens LoginActivity and sends no request.
				Intent intentToLogin = new Intent(mContext,
						LoginActivity.class);
				mContext.startActivity(intentToLogin);
			}
			
			break;

		default:
			break;
		}
	}
}

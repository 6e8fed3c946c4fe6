/*
 * Builds AlertDialogs that the caller then shows; all three inflate the same text-edit layout with
 * the same dialog style. The mileage dialog prefills stored values and, on confirm, sends the new
 * reading to the server in a background task. It updates the screen and local storage only after
 * the server reports success. The cancel buttons just dismiss.
 */
package com.solsaren.honeycar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AlertUtils {

	/**
	 * text_mileage may be null; then only the stored value changes after a successful commit.
	 */
	public static AlertDialog getBindMileageAlert(final Activity mContext, final TextView text_mileage) {
		View laert_view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_text_edit, null);
		final EditText edit = (EditText) laert_view.findViewById(R.id.alert_edit);
		TextView textview = (TextView) laert_view.findViewById(R.id.alert_text);
		// A missing update time reads as 0L and is formatted as that time.
		textview.setText("当前仪表盘更新于" + FormatUtil.longToString(SPUtil.getUserinfo(mContext, "mileageUpdateTime", 0l), "yy/MM/dd HH:mm"));
		edit.setText("" + SPUtil.getUserinfo(mContext, "mileage", 0f));
		// Caps input at 10 characters and uses a numeric keypad that allows a decimal point.
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);  	 		
		edit.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey_0dp);
		// Moves the cursor to the end of the prefilled value so typing appends instead of
		// inserting at the start.
		Editable etext = edit.getText();  
        if (etext instanceof Spannable) {  
            Spannable spanText = (Spannable) etext;  
            Selection.setSelection(spanText, etext.length());  
        }
		AlertDialog alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setView(laert_view)
			.setTitle("校对里程")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String mildage = edit.getText().toString();
					// Empty input is ignored and no request is sent.
					if(mildage != null && !"".equals(mildage)) {
						// The value passes through NumberUtil.format with 1 before it is sent,
						// shown and stored, so all three use the same text.
						final String new_mildage =  NumberUtil.format(mildage, 1);
						new BaseAsyncTask(mContext) {

							@Override
							protected JSONObject doInBackground(String... params) {
								RequestGson requestGson = new RequestGson();
								requestGson.setMethod("user.commit_mileage");
								requestGson.setParams(new_mildage);
								try {
									// The request names the method user.commit_mileage and carries
									// the formatted mileage as its params.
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
								super.onPostExecute(result);
								// A null result, meaning the request failed, changes nothing.
								if(result != null) {
									String result_str = HttpConnection.isSuccess(mContext, result);
									// A null or empty string from HttpConnection.isSuccess counts
									// as failure, so the shown and stored mileage stay as they
									// were.
									if(result_str != null && !"".equals(result_str)) {
										if(text_mileage != null) {
											text_mileage.setText(new_mildage);
										}
										// Stored as a float under mileage, the same key the dialog
										// reads to prefill the field next time.
										SPUtil.putUserinfo(mContext, "mileage", Float.parseFloat(new_mildage));
									}
								}
							}
						}.execute();
					}

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		return alert;
	}

	/**
	 * On confirm, a non-empty ID fills a RedPacketInfo with the user's avatar and screen name from
	 * UserInfoDBHelper, passing empty strings as defaults.
	 */
	public static AlertDialog getBindOilCardAlert(final Activity mContext) {
		View laert_view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_text_edit, null);
		final EditText edit = (EditText) laert_view.findViewById(R.id.alert_edit);
		AlertDialog alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setView(laert_view)
				.setTitle("请输入卡红包ID")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String moneyID = edit.getText().toString();
						if(moneyID != null && !"".equals(moneyID)) {
							RedPacketInfo redPacketInfo = new RedPacketInfo();
							redPacketInfo.moneyID = moneyID;
							redPacketInfo.toAvatarUrl = UserInfoDBHelper.getUserInfo(mContext, "avatar", "");
							redPacketInfo.toNickName = UserInfoDBHelper.getUserInfo(mContext, "screenname", "");
							redPacketInfo.moneyMsgDirect = "RECEIVE";
							redPacketInfo.chatType = 1;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		return alert;
	}
	
	/**
	 * Puts text into the editable field; both buttons have null listeners, so either one just
	 * closes the dialog.
	 */
	public static AlertDialog getTextAlert(Activity mContext, String text) {
		View laert_view = LayoutInflater.from(mContext).inflate(R.layout.activity_dialog_text_edit, null);
		final EditText edit = (EditText) laert_view.findViewById(R.id.alert_edit);  
		edit.setText(text);
		AlertDialog alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setView(laert_view)
			.setTitle("校对里程")
			.setPositiveButton("确定", null)
			.setNegativeButton("取消", null).create();
		return alert;
	}
}

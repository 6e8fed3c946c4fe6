/*
 * Shows short toasts and a single loading dialog kept in a static field. Any screen's show call
 * reuses or replaces that dialog, and one hide call closes it.
 */
package com.solsaren.honeycar.util;

import android.content.Context;
import android.widget.Toast;

import com.solsaren.honeycar.view.dialog.LoadingProgressDiaLog;

/**
 * Dialog操作辅助类
 *
 */
public class DialogUtil {
	/**
	 * 加载滚动条Dialog
	 */
	public static LoadingProgressDiaLog mProgressDialog;

	public static void showMsg(Context mContext,String msg){
		Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
	}
	
	public static void showLoadingProgressDialog(Context mContext,boolean isStatus) {
		try{
			if (mProgressDialog == null) {
				mProgressDialog = LoadingProgressDiaLog.createProgrssDialog(mContext);
			}else{
				//是否是同一个上下文
				if (!mProgressDialog.getContext().getClass().equals(mContext.getClass())) {  
					mProgressDialog.dismiss();  
				    mProgressDialog = LoadingProgressDiaLog.createProgrssDialog(mContext); 
				} 
			}
			// isStatus controls whether the back key can cancel the dialog; touching outside it
			// never does.
			mProgressDialog.setCancelable(isStatus);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

   //取消等待Dialog
	public static void hideLoadingProgressDialog() {
		try{
			// Only a dialog that is showing gets cancelled and cleared; a hidden one stays
			// referenced, and the next show reuses it.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}

/*
 * Builds a centered loading dialog from a fixed layout and starts the frame animation of its image
 * view whenever the window focus changes. createProgrssDialog stores the newest instance in a
 * static field. onWindowFocusChanged returns early while that field is null, so a dialog built
 * only through a constructor animates only once the factory has been called at least once.
 */
package com.solsaren.honeycar.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.solsaren.honeycar.R;

public class LoadingProgressDiaLog extends Dialog {

	/**
	 * Overwritten by every createProgrssDialog call, so it always refers to the latest dialog
	 * created.
	 */
	private static LoadingProgressDiaLog mProgressDiaLog;   
    private static AnimationDrawable animationDrawable;
   
    public LoadingProgressDiaLog(Context context) {   
        this(context,R.style.loadingpressDialogCustom);  
    }   
   
    public LoadingProgressDiaLog(Context context, int theme) {   
        super(context, theme);   
    }   
     
    /**  
     * 创建一个自定义loading方式的Dialog 
     */   
    public static LoadingProgressDiaLog createProgrssDialog(Context mContext){   
         
        mProgressDiaLog = new LoadingProgressDiaLog(mContext);     
        mProgressDiaLog.setContentView(R.layout.activity_loading_progressdialog);   
        mProgressDiaLog.getWindow().getAttributes().gravity=Gravity.CENTER;     
        return mProgressDiaLog;   
    }   
    
    @Override   
    public void onWindowFocusChanged(boolean hasFocus) {   
           
        if (null == mProgressDiaLog) {   
            return;   
        }   
        // 获取ImageView对象   
        ImageView iv_loading_progress= (ImageView)findViewById(R.id.iv_loading_progress);   
        // The cast needs the layout's image source to be an AnimationDrawable; any other drawable
        // makes this line throw.
        animationDrawable = (AnimationDrawable) iv_loading_progress.getDrawable();   
        animationDrawable.start();   
    }
}

/*
 * Sets up process-wide state once, when the app process starts. It caches the application Context
 * and the package version in static fields, loads the saved displacement into Car, and loads the
 * digital font into TypefaceUtil. It initialises the image loader, push, map, statistics,
 * red-packet and Alibaba SDKs, and starts the local plan service. Other classes read these statics
 * directly, so they hold real values only after onCreate has run; until then AppVersionName is
 * empty and AppVersionCode is zero.
 */
package com.solsaren.honeycar.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.baidu.mapapi.SDKInitializer;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.util.StatisticsUtil;
import com.solsaren.honeycar.util.TypefaceUtil;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnebex.redpacketsdk.RedPacket;

public class SolsarenApplication extends Application {

	/**
	 * Stays empty, and AppVersionCode stays zero, if the package lookup below throws.
	 */
	public static String AppVersionName = "";
	public static int AppVersionCode = 0;
	public static final String APPNAME = "solsaren";
	public static Context context;

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Stored first so code that runs without an Activity, such as CommitDevInfoAsyncTask, can
    	// reach a Context through SolsarenApplication.context.
    	context = getApplicationContext();
    	try {
			// Looks up the app's own package, so NameNotFoundException is only the declared
			// checked exception; the catch just logs it.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
			AppVersionName = pinfo.versionName;
			AppVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	// 实例化排量值
    	Car.mDisplacement = SPUtil.getUserinfo(getApplicationContext(), "displacement", 2.0f);
    	// Must run before any image is displayed, since ImageLoader refuses to work until init is
    	// called; createDefault uses the library's default settings.
    	ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
    	ImageLoader.getInstance().init(config);
    	PushManager.getInstance().initialize(this.getApplicationContext());
    	// Read once from the assets folder and kept in a static field that other code uses.
    	TypefaceUtil.mDigitalTypeface = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
    	// 初始化百度地图
    	SDKInitializer.initialize(this);
    	// 立即获取出行计划
    	AppUtil.startLocalPlanService(this, false);
    	
    	StatisticsUtil.init(this);
    	// Given the application context stored above rather than an Activity.
    	RedPacket.getInstance().initContext(context);
    	RedPacket.getInstance().setDebugMode(false);

    	// Initialisation is asynchronous and onCreate returns before it finishes; both callbacks
    	// are empty, so success or failure is neither logged nor acted on.
    	AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int code, String msg) {
			}
        });
    }

}

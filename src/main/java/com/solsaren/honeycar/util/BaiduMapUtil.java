/*
 * Starts Baidu turn-by-turn navigation from a list of route nodes. initDirs must first find
 * mounted external storage and make sure the chemi folder exists there; if it fails, neither
 * public method does anything. StartNavigator sets the SDK's native library path, starts the
 * engine if needed and then requests a route. DemoRoutePlanListener gets the route result: it
 * hides the shared loading dialog, then opens the guide screen or shows a failure toast.
 * CheckBaiduKey can run the same engine start early, so the key check result ends up in authinfo.
 */
package com.solsaren.honeycar.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.solsaren.honeycar.view.activity.BNDemoGuideActivity;

import java.io.File;
import java.util.List;

/**
 * 百度地图导航辅助类
 *
 */
public class BaiduMapUtil {
	/**
	 * Used both as the directory created under the storage root and as the folder name passed to
	 * the engine's init.
	 */
	private static final String APP_FOLDER_NAME = "chemi";

	private static String mSDCardPath = null;

	/**
	 * Written by the auth callbacks in either method; stays null until the engine has reported an
	 * auth result.
	 */
	protected static String authinfo = null;

	private static boolean initDirs() {
		// Sets mSDCardPath as a side effect, so this call must come before any use of that path;
		// null means storage isn't mounted.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private static String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}

		return null;
	}

	/**
	 * The list must not be empty, because list.get(0) becomes the start node handed to the route
	 * listener.
	 */
	public static void StartNavigator(final Activity mContext, final List<BNRoutePlanNode> list) {
		if (initDirs()) {
			// 获取导航控制类 //引擎初始化
			if (!BaiduNaviManager.getInstance().isNaviSoLoadSuccess()) {
				// 如果没有加载导航的so,首先配置so的路径
				BaiduNaviManager.getInstance().setNativeLibraryPath(
						mSDCardPath + "/BaiduNaviSDK_SO");
			}
			// On first use the route request waits for initSuccess, because the engine must be
			// ready before launchNavigator. Later calls go straight to the else branch.
			if (!BaiduNaviManager.getInstance().isNaviInited()) {
				// 初始化导航引擎
				BaiduNaviManager.getInstance().init(mContext, mSDCardPath,
						APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
							@Override
							public void onAuthResult(int status, String msg) {
								if (0 == status) {
									authinfo = "key校验成功!";
								} else {
									authinfo = "key校验失败, " + msg;
								}

							}

							@Override
							public void initSuccess() {
								BaiduNaviManager.getInstance().launchNavigator(
										mContext,
										list, // 起终点信息
										1, // 算路方式
										true, // 真实导航
										new DemoRoutePlanListener(mContext, list.get(0)));
							}

							@Override
							public void initStart() {
							}

							@Override
							public void initFailed() {
							}
						}, null);
			} else {
				BaiduNaviManager.getInstance().launchNavigator(
						mContext,
						list, // 起终点信息
						1, // 算路方式
						true, // 真实导航
						new DemoRoutePlanListener(mContext, list.get(0)));
			}
		}
	}

	/**
	 * 提前初始化导航引擎，校验key的结果存于authinfo
	 */
	public static void CheckBaiduKey(Activity mContext) {
		if (initDirs() && !BaiduNaviManager.getInstance().isNaviInited()) {
			BaiduNaviManager.getInstance().init(mContext, mSDCardPath,
					APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
						@Override
						public void onAuthResult(int status, String msg) {
							authinfo = 0 == status ? "key校验成功!" : "key校验失败, " + msg;
						}

						@Override
						public void initSuccess() {
						}

						@Override
						public void initStart() {
						}

						@Override
						public void initFailed() {
						}
					}, null);
		}
	}

	public static class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;
		private Activity mContext;

		public DemoRoutePlanListener(Activity mContext, BNRoutePlanNode node) {
			this.mContext = mContext;
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			DialogUtil.hideLoadingProgressDialog();
			Intent intent = new Intent(mContext, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			DialogUtil.hideLoadingProgressDialog();
			DialogUtil.showMsg(mContext, "导航失败");
		}
	}
}

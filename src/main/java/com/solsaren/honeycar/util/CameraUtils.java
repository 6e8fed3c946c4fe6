/*
 * Camera helpers for a square scanning frame: opening a camera, choosing a focus mode, and sizing
 * a centered frame from the screen. getFramingRect gets the screen size from getScreenMetrics and
 * clamps the side with clampPreviewSize. applyFocusMode chooses its mode through
 * findSupportedValue.
 */
package com.solsaren.honeycar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Collection;
import java.util.List;

/**
 * 相机工具类
 * 
 * 
 */
public class CameraUtils {

	/**
	 * 获取相机
	 */
	public static Camera getCamera() {
		return getCamera(-1);
	}

	/**
	 * 获取相机：读取每个相机的信息后打开第一个相机（index 未被使用）
	 */
	@SuppressLint("NewApi")
	public static Camera getCamera(int index) {
		Camera camera = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			camera = Camera.open();
		} else {
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount == 0) {
				camera = null;

			} else {
				int camIndex;
				// This loop always runs until camIndex equals cameraCount, so the choice below
				// opens camera 0.
				for (camIndex = 0; camIndex < cameraCount; camIndex++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camIndex, cameraInfo);
				}

				camera = camIndex < cameraCount ? Camera.open(camIndex) : Camera
						.open(0);
			}
		}
		return camera;
	}

	/**
	 * 设置相机的对焦模式
	 * 
	 * @param parameters
	 * @param autoFocus
	 * @param useExposureInterval
	 * @param useTorchInterval
	 */
	public static void applyFocusMode(Camera.Parameters parameters,
			boolean autoFocus, boolean useExposureInterval,
			boolean useTorchInterval) {
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Focus is changed only when autofocus is asked for and both interval flags are off;
		// otherwise the parameters are left untouched.
		if (autoFocus && !useExposureInterval && !useTorchInterval) {
			// Prefers auto, then macro, then EDOF; setFocusMode is skipped when the chosen mode is
			// already active.
			String focusMode = findSupportedValue("focus mode", focusModes,
					Camera.Parameters.FOCUS_MODE_AUTO);
			if (!useTorchInterval && focusMode == null) {
				focusMode = findSupportedValue("focus mode", focusModes,
						Camera.Parameters.FOCUS_MODE_MACRO,
						Camera.Parameters.FOCUS_MODE_EDOF);
			}
			if (focusMode != null) {
				if (!focusMode.equals(parameters.getFocusMode())) {
					parameters.setFocusMode(focusMode);
				}
				return;
			}
		}
	}

	private static int clampPreviewSize(int oldSize, int defaultSize,
			int customSize) {
		// The side is 5/8 of oldSize, raised to at least defaultSize and capped at customSize.
		// Widths 320, 1080 and 2160 give 240, 675 and 1200.
		return oldSize * 5 / 8 >= defaultSize ? oldSize * 5 / 8 > customSize ? customSize
				: oldSize * 5 / 8
				: defaultSize;
	}

	public static Rect getFramingRect(Context mContext) {
		Point screenResolution = getScreenMetrics(mContext);
		// The side comes from the width only; the padding then centers it on both axes. On a
		// 1080x1920 screen the rect is (202, 622, 877, 1297).
		int widthOrHeight = clampPreviewSize(screenResolution.x, 240, 1200);
		int paddingX = (screenResolution.x - widthOrHeight) / 2;
		int paddingY = (screenResolution.y - widthOrHeight) / 2;
		Rect framingRect = new Rect(paddingX,
				paddingY, paddingX + widthOrHeight, paddingY + widthOrHeight);
		return framingRect;
	}

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		Point screenMetrics = null;
		if (dm != null) {
			screenMetrics = new Point(dm.widthPixels, dm.heightPixels);
		} else {
			screenMetrics = new Point(480, 800);
		}
		return screenMetrics;
	}

	// 查找支持的值 在collection中查找是否有我们要的值
	private static String findSupportedValue(String name,
			Collection<String> supportedValues, String... yourExpectValues) {
		// Returns the first expected value, in argument order, that appears in the list; null if
		// the list is null or nothing matches.
		if (supportedValues != null) {
			for (String expectValue : yourExpectValues) {
				if (supportedValues.contains(expectValue)) {
					return expectValue;
				}
			}
		}
		return null;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = null;
		try {
			dm = new DisplayMetrics();
			((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
			// Any failure here becomes null, which getScreenMetrics replaces with 480x800.
			dm = null;
		}

		return dm;
	}
}

/*
 * Holds three shared, preconfigured view animations (an endless blink, an endless spin and a
 * one-shot horizontal grow) and applies them to views. Each is a single static instance, so every
 * view using one shares its settings and timing.
 */
package com.solsaren.honeycar.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AniUtil {

	private static AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);	//闪烁的动画效果
	static {

		mAlphaAnimation.setDuration(500);//闪烁时间间隔  
		mAlphaAnimation.setRepeatCount(-1);//无限闪烁   
		// REVERSE makes each cycle fade in and then back out, going from 0 to 1 and then from 1 to
		// 0.
		mAlphaAnimation.setRepeatMode(Animation.REVERSE);
	}
	
	/**
	 * 3600 degrees over 10 seconds with a linear interpolator gives one full turn per second
	 * around the view's centre.
	 */
	private static RotateAnimation mRotateAnimation = new RotateAnimation(0, 360*10, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	static {
		mRotateAnimation.setDuration(10 * 1000);
		mRotateAnimation.setRepeatCount(-1);
		mRotateAnimation.setRepeatMode (Animation. RESTART );
		mRotateAnimation.setFillAfter(true);
		LinearInterpolator lin = new LinearInterpolator();
		mRotateAnimation.setInterpolator(lin);
	}

	/**
	 * X scales from 0 to 1 while Y stays at 1, pivoting on the left edge, so the view grows
	 * rightward from its left side.
	 */
	private static ScaleAnimation mScaleAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	static {
		
		mScaleAnimation.setDuration(600);//设置动画持续时间
        mScaleAnimation.setFillEnabled(true);//determines if to use the fillBefore Value
        mScaleAnimation.setFillAfter(true);//动画执行后保持最后的状态
	}
	
	public static void setFlashAni(View v) {
		setFlashAni(v, 500);
	}
	
	public static void setFlashAni(View v, int duration) {
		// Changes the duration of the shared animation, so the change also applies to every other
		// view already using it.
		mAlphaAnimation.setDuration(duration);
		// setAnimation attaches the animation rather than starting it; it runs once the view is
		// next drawn.
		v.setAnimation(mAlphaAnimation);
	}
	
	public static void startRotateAni(View v) {
		v.startAnimation(mRotateAnimation);
	}

	public static void startScaleAnim(View v) {
		v.startAnimation(mScaleAnimation);
	}
}

/*
 * Holds seven notification switches, all false until set, and seven string keys: each key is the
 * matching switch name prefixed with push_. Nothing in this class reads or writes stored settings
 * through those keys; they only name the switches.
 */
package com.solsaren.honeycar.entity;

public class PushSet {

	/**
	 * 提醒选项是否开启
	 */
	public static final String STEAL = "push_steal"; // 防盗提醒
	public static final String XIANXING = "push_xianxing"; // 限行提醒
	public static final String ORDER = "push_order"; // 订单完结提醒
	public static final String WEIZHANG = "push_weizhang"; // 违章提醒
	public static final String ACTIVITY = "push_activity"; // 活动推送
	public static final String SOUND = "push_sound"; // 声音
	public static final String VIBRATE = "push_vibrate"; // 震动

	/**
	 * sound and vibrate sit beside the five alert switches as independent flags, and no getter
	 * here combines them.
	 */
	private boolean sound;
	private boolean vibrate;
	private boolean steal;
	private boolean order;
	private boolean xianxing;
	private boolean weizhang;
	private boolean activity;

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public boolean isSteal() {
		return steal;
	}

	public void setSteal(boolean steal) {
		this.steal = steal;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public boolean isXianxing() {
		return xianxing;
	}

	public void setXianxing(boolean xianxing) {
		this.xianxing = xianxing;
	}

	public boolean isWeizhang() {
		return weizhang;
	}

	public void setWeizhang(boolean weizhang) {
		this.weizhang = weizhang;
	}
}

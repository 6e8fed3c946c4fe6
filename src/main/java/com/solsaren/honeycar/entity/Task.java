/*
 * Holds one task's description, fuel reward and target type code; the code takes one of the
 * TARGETTYPE constants 0 to 4.
 */
package com.solsaren.honeycar.entity;

/**
 * 玩法任务
 */
public class Task {

	/**
	 * TASK is static but not final, so unlike the other constants it can be reassigned at run
	 * time.
	 */
	public static String TASK = "task";

	/**
	 * 当前身份 认证 通过 静态变量，和H5那边的值相对应
	 */
	public static final int TARGETTYPE_USER = 0; // 注册 设置
	public static final int TARGETTYPE_CAR = 1; // 绑定车和设备
	public static final int TARGETTYPE_DRIVINGLICENSE = 2; // 认证驾照
	public static final int TARGETTYPE_CARLICENSE = 3; // 认证行驶证
	public static final int TARGETTYPE_SHARE = 4; // 分享

	/**
	 * 描述
	 */
	private String description;
	/**
	 * 燃油奖励
	 */
	private float fuel;
	/**
	 * 类型： 0:身份认证，1:车认证，2:驾照认证，3:行车证， 4分享
	 */
	private int targetType;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Divides by 100, but the setter does not scale, so setFuel(500) reads back as 5.0.
	 */
	public float getFuel() {
		return fuel / 100;
	}

	public void setFuel(float fuel) {
		this.fuel = fuel;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

}

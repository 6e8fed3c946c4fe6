/*
 * Read-only per-city settings: an enable flag and the required engine and frame number lengths.
 */
package com.solsaren.honeycar.entity;

/**
 * 违章查询城市的要求（长度99表示全部位数）
 */
public class City {

	private int isenable;
	private int engineLength;
	private int frameLength;

	public int getIsenable() {
		return isenable;
	}

	public int getEngineLength() {
		return engineLength;
	}

	public int getFrameLength() {
		return frameLength;
	}
}

/*
 * Plain holder of a brand's name and image path, both settable and null until set.
 */
package com.solsaren.honeycar.entity;

/**
 * 车型品牌：名称及图片路径
 */
public class CarBrand {

	private String mName;
	private String mPath;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}
}

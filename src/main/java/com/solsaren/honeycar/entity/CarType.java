/*
 * Pairs an index letter with its brand list, and stores the given list without copying it.
 */
package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 按首字母分组的品牌
 */
public class CarType {

	private String mIndex;
	private List<CarBrand> list;

	public String getmIndex() {
		return mIndex;
	}

	public void setmIndex(String mIndex) {
		this.mIndex = mIndex;
	}

	public List<CarBrand> getList() {
		return list;
	}

	public void setList(List<CarBrand> list) {
		this.list = list;
	}
}

package com.solsaren.honeycar.util;

import java.math.BigDecimal;

/**
 * 金额的精确运算
 */
public class ArithUtil {

	public static float sub(float v1, float v2) {
		return new BigDecimal(Float.toString(v1)).subtract(new BigDecimal(Float.toString(v2))).floatValue();
	}

	public static float mul(float v1, float v2) {
		return new BigDecimal(Float.toString(v1)).multiply(new BigDecimal(Float.toString(v2))).floatValue();
	}

	/**
	 * 相乘后保留scale位小数，roundingMode为BigDecimal的舍入方式
	 */
	public static float mul(float v1, float v2, int scale, int roundingMode) {
		return new BigDecimal(Float.toString(v1)).multiply(new BigDecimal(Float.toString(v2)))
				.setScale(scale, roundingMode).floatValue();
	}
}

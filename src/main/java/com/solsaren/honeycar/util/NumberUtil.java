/*
 * Rounds numbers to a fixed number of decimal places and strips trailing zeros from decimal
 * strings.
 */
package com.solsaren.honeycar.util;

import java.math.BigDecimal;

/**
 * 数字格式化辅助类
 *
 */
public class NumberUtil {

	/**
	 * 四舍五入 保留小数点后几位
	 * 
	 * @param number
	 * @param scale
	 */
	public static String format(Object number, Integer scale) {
		// Takes any object whose toString parses as a double. A null or negative scale falls back
		// to two places, so format(3.14159, null) gives 3.14.
		double n = Double.valueOf(number.toString());
		Integer s = 2;
		if (scale != null && scale >= 0)
			s = scale;
		BigDecimal b = new BigDecimal(n);
		return b.setScale(s, BigDecimal.ROUND_HALF_UP).toString();
	}

	// 按指定的舍入方式保留小数点后几位
	public static String format(Object number, Integer scale, int type) {
		// type is a BigDecimal rounding-mode constant such as ROUND_DOWN.
		double n = Double.valueOf(number.toString());
		Integer s = 2;
		if (scale != null && scale >= 0)
			s = scale;
		BigDecimal b = new BigDecimal(n);
		return b.setScale(s, type).toString();
	}

	/**
	 * 去除多余的0
	 * 
	 * @param s
	 * @return 10.0 > 10
	 */
	public static String remove0(String s) {
		// Trailing zeros after the point are stripped recursively, then a bare point is dropped.
		// 10.50 becomes 10.5 and 10.0 becomes 10; strings without a point are unchanged.
		if (s.lastIndexOf('.') != -1) {
			if (s.charAt(s.length() - 1) == '0') {
				s = remove0(s.substring(0, s.length() - 1));
			}
			if ('.' == s.charAt(s.length() - 1))
				s = s.substring(0, s.length() - 1);
		}
		return s;
	}
}

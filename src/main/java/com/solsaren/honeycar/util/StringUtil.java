package com.solsaren.honeycar.util;

/**
 * 字符串辅助类
 */
public class StringUtil {

	/**
	 * 拼进SQL单引号中的字符串：单引号写成两个
	 */
	public static String sqliteEscape(String keyWord) {
		if (keyWord == null) {
			return "";
		}
		return keyWord.replace("'", "''");
	}

	/**
	 * null转为""
	 */
	public static String isNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 数据库中"1"（或"true"）表示true
	 */
	public static boolean isTrue(String str) {
		return "1".equals(str) || "true".equalsIgnoreCase(str);
	}

	/**
	 * 全角字符转半角
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * OBD数值的显示，保留一位小数
	 */
	public static String obdValueOf(float value) {
		return obdValueOf(value, 1);
	}

	public static String obdValueOf(float value, int digits) {
		return String.format("%." + digits + "f", value);
	}

	public static String obdValueOf(int value) {
		return String.valueOf(value);
	}
}

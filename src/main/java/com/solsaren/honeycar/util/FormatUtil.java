/*
 * Formats dates and durations for display and defines regex patterns for passwords, 11-digit
 * phones and plate numbers. getChatTime picks a label style by comparing a time with today,
 * yesterday, this week and this year, and builds the label with getWeek and longToString.
 */
package com.solsaren.honeycar.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtil {
	public final static String FORMAT_PASSWORD = "^[a-zA-Z0-9]{3,15}$";
	public final static String FORMAT_PHONE = "^\\d{11}$";
	public final static String CARNO = "^[\u4E00-\u9FA5]{1}[A-Z_a-z]{1}[A-Z_a-z_0-9]{5}$";

	public static long getToLong(String time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date();
		try {
			// If parsing fails, date keeps its initial value, so the current time is returned
			// instead of an error.
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static String longToString(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	public static String getWeek(long timeStamp, String format) {
		String week = null;
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date(timeStamp));
		int mydate = cd.get(Calendar.DAY_OF_WEEK);
		if (mydate == 1) {
			week = "周日 " + longToString(timeStamp, format);
		} else if (mydate == 2) {
			week = "周一 " + longToString(timeStamp, format);
		} else if (mydate == 3) {
			week = "周二 " + longToString(timeStamp, format);
		} else if (mydate == 4) {
			week = "周三 " + longToString(timeStamp, format);
		} else if (mydate == 5) {
			week = "周四 " + longToString(timeStamp, format);
		} else if (mydate == 6) {
			week = "周五 " + longToString(timeStamp, format);
		} else if (mydate == 7) {
			week = "周六 " + longToString(timeStamp, format);
		}
		return week;
	}

	public static String getChatTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long today_time = calendar.getTimeInMillis();
		long yesterday_time = today_time - 24 * 60 * 60 * 1000;

		// Each boundary builds on the previous one: today's midnight, then one day earlier, then
		// Sunday of that week, then day 1 of the year.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		long week_time = calendar.getTimeInMillis();

		calendar.set(Calendar.DAY_OF_YEAR, 1);
		long year_time = calendar.getTimeInMillis();

		String value = "";
		// Checks run from the newest boundary to the oldest, so the first match gives the most
		// compact label.
		if (time > today_time) {
			value = longToString(time, "HH:mm");
		} else if (time > yesterday_time) {
			value = "昨天 " + longToString(time, "HH:mm");
		} else if (time > week_time) {
			value = getWeek(time, "HH:mm");
		} else if (time > year_time) {
			value = longToString(time, "MM月dd日 HH:mm");
		} else {
			value = longToString(time, "yyyy年MM月dd日 HH:mm");
		}
		return value;
	}

	public static String longToTime(long time) {
		String str = null;
		// 3,725,000 ms gives ss=5, mm=2, hh=1, day=0, so the result is 1小时2分钟. Seconds appear only
		// when hours and minutes are both zero.
		int ss = (int) (time / 1000 % 60);
		int mm = (int) (time / 1000 / 60 % 60);
		int hh = (int) (time / 1000 / 60 / 60 % 60);
		int day = (int) (time / 1000 / 60 / 60 / 24 % 60);
		str = "";
		if (day > 0) {
			str += day + "天";
		} else {
			if (hh > 0) {
				str += hh + "小时";
			}
			if (mm > 0) {
				str += mm + "分钟";
			}
			if (TextUtils.isEmpty(str)) {
				str += ss + "秒";
			}
		}
		return str;
	}

}

/*
 * Converts between date-time text and Unix seconds, using the device's default time zone.
 */
package com.alroria.map.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 轨迹查询用的时间转换 */
public class DateUtils {

	/** "2016-10-08  9:5:00" (日期与时间间两个空格) 转 Unix 秒; 不能解析时返回 "" */
	public static String getTimeToStamp1(String time) {
		try {
			// SimpleDateFormat is lenient by default, so single-digit hour or minute fields also
			// parse. The integer division drops the milliseconds.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").parse(time).getTime() / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	/** Unix 秒转 yyyy-MM-dd HH:mm:ss */
	public static String getDate(int time) {
		// The 1000L literal makes the multiplication long, so large second counts do not overflow
		// int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000L));
	}
}

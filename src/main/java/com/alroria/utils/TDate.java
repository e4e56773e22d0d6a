package com.alroria.utils;

import com.alroria.datum.Datum;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 时间工具: 本地时间字符串与 Unix 秒之间的转换 */
public class TDate {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间, yyyy-MM-dd HH:mm:ss */
	public static String getDate() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 当前时间, yyyy-MM-dd_HH-mm-ss (语音文件名; 以 "_" 分开日期与时间) */
	public static String getDate1() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}

	/** 当前日期的年、月、日 (yyyy, MM, dd) 存入 Datum */
	public static void getNYR() {
		String[] ymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
		Datum.setYear(ymd[0]);
		Datum.setMonth(ymd[1]);
		Datum.setDay(ymd[2]);
	}

	/** yyyy-MM-dd HH:mm:ss 转 Unix 秒 */
	public static long getDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return System.currentTimeMillis() / 1000;
		}
	}

	/** Unix 秒转 yyyy-MM-dd HH:mm:ss */
	public static String TimeStamp2Date(String unixSecs) {
		return new SimpleDateFormat(FORMAT).format(new Date(Long.parseLong(unixSecs.trim()) * 1000));
	}
}

package com.alroria.map.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 轨迹时间工具 */
public class DateUtils {
	/** Unix 秒转 yyyy-MM-dd HH:mm:ss */
	public static String getDate(int time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000L));
	}
}

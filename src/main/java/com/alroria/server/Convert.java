/*
 * Converts coordinates between GCJ-02 and BD-09. The result is not returned; it is stored through
 * Datum's location setters, so callers read Datum after each call. getAddress asks the platform
 * Geocoder for one address and joins its lines.
 */
package com.alroria.server;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.alroria.datum.Datum;

import java.util.List;

/** 坐标转换 (结果经 Datum.setLocation_lat/lng 交回) 与地址解析 */
public class Convert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 按坐标系代码转换 (2: 国测局 GCJ-02, 4: 百度 BD-09); 其他代码的坐标原样交回
	 */
	public static void CChange(String lng, String lat, String from, String to) {
		// Text that is not a number throws NumberFormatException before anything is stored.
		double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
		// Only a conversion from 2 to 4 is done. It works in polar form: the radius and angle are
		// each adjusted slightly, and then a fixed offset is added.
		if ("2".equals(from) && "4".equals(to)) {
			double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
			double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
			x = z * Math.cos(theta) + 0.0065;
			y = z * Math.sin(theta) + 0.006;
		}
		Datum.setLocation_lat(y);
		Datum.setLocation_lng(x);
	}

	/** 百度 BD-09 转国测局 GCJ-02 (谷歌地图所用) */
	public static void Convert_BD09_To_GCJ02(double lat, double lng) {
		// Reverses CChange's steps in the opposite order and with the opposite signs: the offset
		// is removed first, then the radius and angle adjustments are subtracted. The result is
		// close to the original GCJ-02 point but not exact.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		Datum.setLocation_lat(z * Math.sin(theta));
		Datum.setLocation_lng(z * Math.cos(theta));
	}

	/** 坐标所在地址; 查不到时为 "" */
	public static String getAddress(double lat, double lng, Context context) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				// Lines are joined without separators. getMaxAddressLineIndex is -1 when the
				// address has no lines, which gives "".
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					sb.append(a.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

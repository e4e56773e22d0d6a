package com.alroria.server;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/** 坐标工具 */
public class Convert {
	/** 经纬度转地址 (系统 Geocoder), 查不到时返回空串 */
	public static String getAddress(double lat, double lng, Context context) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(lat, lng, 1);
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				return list.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

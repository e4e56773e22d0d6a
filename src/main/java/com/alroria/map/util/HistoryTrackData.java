/*
 * Gson fills the public fields from the reply, and getListPoints turns the points into Baidu
 * LatLng values.
 */
package com.alroria.map.util;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** 鹰眼历史轨迹查询的回复: {"status":0,"distance":米,"points":[{"location":[经度,纬度],"loc_time":秒},...]} */
public class HistoryTrackData {
	public int status;
	public double distance;
	public List<Point> points;

	public static class Point {
		public double[] location;
		public long loc_time;
	}

	public int getStatus() {
		return status;
	}

	/** 轨迹点 (百度坐标); 没有点时为 null */
	public List<LatLng> getListPoints() {
		if (points == null || points.isEmpty()) {
			return null;
		}
		List<LatLng> list = new ArrayList<LatLng>();
		for (Point p : points) {
			// location holds longitude first, while LatLng takes latitude first, hence the swapped
			// indexes. Each point needs at least two values.
			list.add(new LatLng(p.location[1], p.location[0]));
		}
		return list;
	}
}

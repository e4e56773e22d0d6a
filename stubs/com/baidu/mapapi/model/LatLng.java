// Stand-in for the Baidu map SDK (a vendor jar no registry serves): a position in degrees (BD-09).
package com.baidu.mapapi.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): one position of the device, written
// out by toString() in the SDK's form "TraceLocation [latitude=.., longitude=.., coordType=.., ..., time=..]".
package com.baidu.trace;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String time;

	TraceLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
	}

	public String toString() {
		return "TraceLocation [latitude=" + latitude + ", longitude=" + longitude + ", coordType=bd09ll, radius="
				+ radius + ", time=" + time + "]";
	}
}

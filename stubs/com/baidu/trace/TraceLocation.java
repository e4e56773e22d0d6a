// Stands in for the Baidu Yingyan trace SDK's TraceLocation (not served by any registry); toString keeps
// the SDK's "latitude=.., longitude=.., coordType=.., time=..]" form, which AlarmService parses.
package com.baidu.trace;

public class TraceLocation {
	private final double latitude, longitude;
	private final long time;

	public TraceLocation(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	@Override
	public String toString() {
		return "TraceLocation [latitude=" + latitude + ", longitude=" + longitude + ", coordType=bd09ll, time=" + time + "]";
	}
}

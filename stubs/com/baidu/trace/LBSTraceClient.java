// Stands in for the Baidu Yingyan trace SDK's LBSTraceClient (not served by any registry): the members
// AlarmService calls. Positions come from the device's LocationManager (last known fix).
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LBSTraceClient {
	private final Context context;
	private LocationMode mode = LocationMode.High_Accuracy;
	private int gatherInterval, packInterval, protocolType;
	private Trace trace;

	public LBSTraceClient(Context context) {
		this.context = context;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setInterval(int gatherInterval, int packInterval) {
		this.gatherInterval = gatherInterval;
		this.packInterval = packInterval;
	}

	public void setProtocolType(int type) {
		protocolType = type;
	}

	/** Starts tracing trace's entity; the listener hears 0 (started). */
	public void startTrace(Trace trace, OnStartTraceListener listener) {
		this.trace = trace;
		if (listener != null) listener.onTraceCallback(0, "success");
	}

	/** One real-time position of the device, or onRequestFailedCallback when there is none. */
	public void queryRealtimeLoc(int serviceId, OnEntityListener listener) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
			listener.onRequestFailedCallback(e.toString());
			return;
		}
		if (best == null) listener.onRequestFailedCallback("no location");
		else listener.onReceiveLocation(new TraceLocation(best.getLatitude(), best.getLongitude(), best.getTime() / 1000));
	}

	public void onDestroy() {
		trace = null;
	}
}

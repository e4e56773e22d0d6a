// Stand-in for Baidu's trace SDK ("鹰眼" LBSTraceClient; a vendor jar no registry serves): a small working
// replacement, joined to the SDK pieces the project keeps (com.baidu.trace.b.b/f, com.baidu.trace.c.a/e).
// startTrace opens the gateway link through b.f/b.b and, once it is up, records every position the
// device's location provider gives and uploads it on that link (taken as the SDK's own BD-09 positions).
// queryHistoryTrack and queryDistance are GET requests of the trace web API sent through c.a/c.e; the
// replies reach the OnTrackListener through com.baidu.trace.e. Both addresses follow the host setting (the
// web API then goes over HTTP, as the server replacement serves it).
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alroria.internet.socketConn;
import com.baidu.trace.b.a;
import com.baidu.trace.b.f;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LBSTraceClient {
	/** Request ids of the track queries (com.baidu.trace.e dispatches the replies by them). */
	static final int HISTORY = 1, DISTANCE = 2;
	private static final String API = "://api.map.baidu.com/trace/v2/track/";

	private final Context context;
	private final LocationManager locations;
	private final ExecutorService uploads = Executors.newSingleThreadExecutor();
	private LocationMode mode = LocationMode.High_Accuracy; // the only mode: the GPS provider
	private int gatherInterval = 5;
	private Trace trace;
	private f gateway;
	private final LocationListener gather = new LocationListener() {
		public void onLocationChanged(Location location) {
			upload(location);
		}
	};

	public LBSTraceClient(Context context) {
		this.context = context.getApplicationContext();
		locations = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** Seconds between two positions; positions are uploaded as they come, so packInterval is not used. */
	public void setInterval(int gatherInterval, int packInterval) {
		this.gatherInterval = gatherInterval;
	}

	/** 0: HTTP, 1: HTTPS for the web API (com.baidu.trace.c.a picks the connection by it). */
	public void setProtocolType(int type) {
		com.baidu.trace.c.a.c = type;
	}

	public void startTrace(Trace trace, final OnStartTraceListener listener) {
		this.trace = trace;
		try {
			a.e = new JSONObject().put("cmd", "trace_login").put("service_id", trace.serviceId)
					.put("entity_name", trace.entityName).toString();
		} catch (Exception e) {
			d.a("bad trace " + e);
		}
		gateway = new f(context, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherInterval * 1000L, 0,
							gather, Looper.getMainLooper());
					listener.onTraceCallback(0, "success");
				} else if (msg.what == 19) {
					listener.onTraceCallback(10003, "gateway not reachable");
				}
			}
		});
		gateway.start();
	}

	private void upload(final Location location) {
		if (trace == null || trace.traceType == 0) {
			return;
		}
		final long time = (location.getTime() == 0 ? System.currentTimeMillis() : location.getTime()) / 1000;
		uploads.execute(new Runnable() {
			public void run() {
				try {
					String point = new JSONObject().put("cmd", "trace_point").put("service_id", trace.serviceId)
							.put("entity_name", trace.entityName).put("latitude", location.getLatitude())
							.put("longitude", location.getLongitude()).put("loc_time", time).toString();
					a.a.getOutputStream().write((point + "\0\r\n").getBytes("UTF-8"));
					a.a.getOutputStream().flush();
				} catch (Exception e) {
					d.a("point not uploaded: " + e);
				}
			}
		});
	}

	/** The device's latest position, to the listener's onReceiveLocation. */
	public void queryRealtimeLoc(long serviceId, OnEntityListener listener) {
		Location last = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			listener.onRequestFailedCallback("no location yet");
		} else {
			listener.onReceiveLocation(new TraceLocation(last));
		}
	}

	public void queryHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
			String processOption, int startTime, int endTime, int pageSize, int pageIndex, OnTrackListener listener) {
		e.a(HISTORY, listener);
		com.baidu.trace.c.a.a(context, api("gethistory"), "GET", HISTORY, "service_id=" + serviceId + "&entity_name="
				+ enc(entityName) + "&simple_return=" + simpleReturn + "&is_processed=" + isProcessed
				+ "&process_option=" + enc(processOption) + "&start_time=" + startTime + "&end_time=" + endTime
				+ "&page_size=" + pageSize + "&page_index=" + pageIndex, listener);
	}

	public void queryDistance(long serviceId, String entityName, int isProcessed, String processOption,
			String supplementMode, int startTime, int endTime, OnTrackListener listener) {
		e.a(DISTANCE, listener);
		com.baidu.trace.c.a.a(context, api("getdistance"), "GET", DISTANCE, "service_id=" + serviceId
				+ "&entity_name=" + enc(entityName) + "&is_processed=" + isProcessed + "&process_option="
				+ enc(processOption) + "&supplement_mode=" + enc(supplementMode) + "&start_time=" + startTime
				+ "&end_time=" + endTime, listener);
	}

	public void onDestroy() {
		locations.removeUpdates(gather);
		if (gateway != null) {
			gateway.a();
		}
		a.d();
	}

	/** The web API's address; pointed at the server replacement by the host setting, it goes over plain HTTP, which the replacement serves. */
	private static String api(String name) {
		if (System.getProperty("veltatec.host") != null) {
			com.baidu.trace.c.a.c = 0;
		}
		return socketConn.url((com.baidu.trace.c.a.c == 0 ? "http" : "https") + API + name);
	}

	private static String enc(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}

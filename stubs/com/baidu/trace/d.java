// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): its log and the geofence replies
// (no geofence listener exists, so they are logged).
package com.baidu.trace;

import android.util.Log;

public final class d {
	public static void a(String message) {
		Log.w("BaiduTrace", message);
	}

	public static void a(int requestId, String result) {
		Log.i("BaiduTrace", "geofence reply " + requestId + ": " + result);
	}
}

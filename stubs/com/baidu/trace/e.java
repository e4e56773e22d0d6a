// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): hands track replies, by request id,
// to the OnTrackListener that asked; a failed request (id 0) goes to the latest one.
package com.baidu.trace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class e {
	private static final Map<Integer, OnTrackListener> listeners = new ConcurrentHashMap<Integer, OnTrackListener>();
	private static volatile OnTrackListener last;

	static void a(int requestId, OnTrackListener listener) {
		listeners.put(requestId, listener);
		last = listener;
	}

	public static void a(int requestId, String result) {
		OnTrackListener listener = requestId == 0 ? last : listeners.get(requestId);
		if (listener == null) {
			d.a("track reply with no listener: " + result);
		} else if (requestId == LBSTraceClient.HISTORY) {
			listener.onQueryHistoryTrackCallback(result);
		} else if (requestId == LBSTraceClient.DISTANCE) {
			listener.onQueryDistanceCallback(result);
		} else {
			listener.onRequestFailedCallback(result);
		}
	}
}

// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): hands entity replies to their listener
// (request id 0 means the request failed).
package com.baidu.trace;

public final class q {
	public static void a(int requestId, String result, OnEntityListener listener) {
		if (listener == null) {
			d.a("entity reply with no listener: " + result);
		} else if (requestId == 0) {
			listener.onRequestFailedCallback(result);
		} else {
			listener.onQueryEntityListCallback(result);
		}
	}
}

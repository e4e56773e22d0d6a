// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): entity replies and the device position.
package com.baidu.trace;

public abstract class OnEntityListener {
	public abstract void onRequestFailedCallback(String message);

	public void onQueryEntityListCallback(String result) {
	}

	public void onReceiveLocation(TraceLocation location) {
	}
}

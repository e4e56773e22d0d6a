// Stands in for the Baidu Yingyan trace SDK's OnEntityListener (not served by any registry).
package com.baidu.trace;

public abstract class OnEntityListener {
	public abstract void onRequestFailedCallback(String message);

	public void onAddEntityCallback(String message) {
	}

	public void onQueryEntityListCallback(String message) {
	}

	public void onReceiveLocation(TraceLocation location) {
	}
}

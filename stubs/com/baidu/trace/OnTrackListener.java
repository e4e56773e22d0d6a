// Stand-in for Baidu's trace SDK (a vendor jar no registry serves): replies of the track queries.
package com.baidu.trace;

public abstract class OnTrackListener {
	public abstract void onRequestFailedCallback(String message);

	public void onQueryHistoryTrackCallback(String result) {
	}

	public void onQueryDistanceCallback(String result) {
	}
}

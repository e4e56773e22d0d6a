// Stand-in for the Baidu map SDK (a vendor jar no registry serves): the map renderer. It draws nothing;
// it keeps the overlays and the map status it is given so they can be read back (from any thread).
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BaiduMap {
	public interface OnMapClickListener {
	}

	public final List<OverlayOptions> overlays = new CopyOnWriteArrayList<OverlayOptions>();
	public volatile MapStatus status;
	private OnMapClickListener clickListener;

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		overlays.clear();
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		status = update.status;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}

// Stand-in for the Baidu map SDK (a vendor jar no registry serves): a change of map status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}

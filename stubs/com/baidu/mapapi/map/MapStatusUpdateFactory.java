// Stand-in for the Baidu map SDK (a vendor jar no registry serves): changes of map status.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}

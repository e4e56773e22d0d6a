// Stand-in for the Baidu map SDK (a vendor jar no registry serves): a marker image (a drawable id).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

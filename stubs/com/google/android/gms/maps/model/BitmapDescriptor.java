// Stand-in for Google Maps (play-services-maps, not served as a jar): a marker image (a drawable id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

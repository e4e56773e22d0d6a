// Stand-in for Google Maps (play-services-maps, not served as a jar): the map renderer. It draws
// nothing; it keeps the markers, polylines and camera position it is given so they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraPosition camera;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}
}

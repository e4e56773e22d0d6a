// Stand-in for Google Maps (play-services-maps, not served as a jar): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}

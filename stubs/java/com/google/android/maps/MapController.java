// Stand-in for the Google Maps v1 add-on library (a renderer that no registry serves): only what the app calls.
package com.google.android.maps;

/** Moves and zooms its MapView; animateTo centres the map at once. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}

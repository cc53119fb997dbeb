// Stand-in for the Google Maps v1 add-on library (a renderer that no registry serves): only what the app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map that may take taps. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}

// Stand-in for the Google Maps v1 add-on library (a renderer that no registry serves): only what the app calls.
package com.google.android.maps;

/** One marker of an ItemizedOverlay. */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}

// Stand-in for the Google Maps v1 add-on library (a renderer that no registry serves): only what the app calls.
package com.google.android.maps;

import android.app.Activity;

/** An Activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}

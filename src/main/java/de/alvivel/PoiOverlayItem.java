/*
 * Map marker item that, on top of the OverlayItem point, title and snippet, carries one POI's
 * coordinates as strings, its yes/no vote counts and its rating. All are set once in the
 * constructor and read back through getters; they match the extras PoiContextMenuActivity expects.
 */
package de.alvivel;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PoiOverlayItem extends OverlayItem {
	
	private String latitude;
	private String longitude;
	private int exists_yes = 0;
	private int exists_no = 0;
	private double rating = 0;
	
	public PoiOverlayItem(GeoPoint point, String title, String snippet, String latitude, String longitude, int exists_yes, int exists_no, double rating) {
		super(point, title, snippet);
		this.latitude = latitude;
		this.longitude = longitude;
		this.exists_yes = exists_yes;
		this.exists_no = exists_no;
		this.rating = rating;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public int getExists_yes() {
		return exists_yes;
	}
	
	public int getExists_no() {
		return exists_no;
	}
	
	public double getRating() {
		return rating;
	}

}

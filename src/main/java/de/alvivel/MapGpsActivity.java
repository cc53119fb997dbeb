/*
 * Shows a map that follows the user's position from GPS and network location updates and overlays
 * points of interest fetched from a server as a JSON array. onStart restores the last user
 * location, the last search location and the POI JSON from the Helper singleton, redraws them, and
 * starts a new search when the user is more than maxPoiUpdateDistance meters from the last search
 * point; onStop stores them back. The inner listener redraws the user marker after moves of more
 * than 4 meters and starts searches the same way. Each search reads suchOrt when it is built, so
 * suchOrt must be set first; a reply replaces poisJson and every overlay.
 */
package de.alvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//MapActivity mit GPS

public class MapGpsActivity extends MapActivity {
	
	/**
	 * Its overlay list holds one text overlay per POI, one itemized marker overlay and
	 * userOverlay, so clearing the list removes all of them.
	 */
	private MapView mapView;
	private MapController mapController;
	
	private LocationManager locationManager;
	private MyLocationListener myLocationListener;
	
	private AdView adView;
	
	private String poisJson;
	/**
	 * Search center; the SearchPoi constructor reads its coordinates, so it must be non-null
	 * before any SearchPoi is created, and the user marker is redrawn here when results arrive.
	 */
	private GeoPoint suchOrt;
	private String anzahlPois = "25";
	
	UserOverlay userOverlay;
	private ProgressDialog progressDialog;
	
	/**
	 * Meters, compared against Location.distanceTo results.
	 */
	private float maxPoiUpdateDistance = 3000;
	
	/**
	 * Where the last search was centered; with LastUserUpdateLocation it is saved through Helper
	 * in onStop and reloaded in onStart.
	 */
	Location LastPoiUpdateLocation;
	Location LastUserUpdateLocation;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.i("Jorin","MapSearchActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapgps);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// The window flag keeps the screen on as long as this activity's window is shown.
    	setKeepScreenOn(this, true);
    	//admob
    	adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();	
		// Ads load only when the admob_on resource is exactly "1".
		if (getString(R.string.admob_on).equals("1")) {
			adView.loadAd(adRequest);
		}
		//map
        mapView = (MapView)this.findViewById(R.id.mapGpsView);
        mapView.setBuiltInZoomControls(true);
        mapView.preLoad();
        mapController=mapView.getController();
        // The zoom comes from a string resource, so a non-integer value throws
        // NumberFormatException here.
        mapController.setZoom(Integer.valueOf(getString(R.string.zoom)));
        
	    if (poisJson != null) {
	    	poisJson = savedInstanceState.getString("poisJson");
			drawPois(poisJson);
	    }
    }
    
    @Override
    public void onDestroy() {
    	Log.i("Jorin","MapSearchActivity:onDestroy");
    	adView.destroy();
    	super.onDestroy();
    }
    
    @Override
    public void onStop() {
    	Log.i("Jorin","MapSearchActivity:onStop");
    	// onStart registers a new listener each time, so removing it here keeps one registration
    	// per start/stop cycle.
    	locationManager.removeUpdates(myLocationListener);
    	Helper.getInstance().setPoisJson(poisJson);
    	Helper.getInstance().safeUserLocation(LastUserUpdateLocation);
    	Helper.getInstance().safePoiLocation(LastPoiUpdateLocation);
    	super.onStop();
    }
    
    protected boolean isRouteDisplayed() {
		return false;
	}
    
    @Override
    public void onStart() {
    	Log.i("Jorin","MapSearchActivity:onStart");
    	
    	// UpdateFlag
    	if (Helper.getInstance().isSelectionUpdateFlag()) {
    		//einstellungen wurden geändert
    		if (Helper.getInstance().loadPoiLocation() != null ) {
    			//suche
				suchOrt = Helper.getInstance().locationToGeopoint(Helper.getInstance().loadPoiLocation());
    			Helper.getInstance().setSelectionUpdateFlag(false);
    			new SearchPoi(this);
    		}
		}
    	
    	// gps
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();
		// GPS updates come at most every 3000 ms and 5 m, network ones every 3000 ms and 30 m,
		// both into the same listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, myLocationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 30, myLocationListener);
		

	    // poiLocation
	    LastUserUpdateLocation = Helper.getInstance().loadUserLocation();
	    LastPoiUpdateLocation = Helper.getInstance().loadPoiLocation();
	      
	    // pois, in place of what an earlier start drew
    	poisJson = Helper.getInstance().getPoisJson();
    	// Clearing first keeps repeated starts from stacking overlays; it also drops userOverlay,
    	// which drawUser adds back below.
    	mapView.getOverlays().clear();
	    drawPois(poisJson);
	    
	    // UserLocation
	    if (LastUserUpdateLocation != null) {
	    	drawUser(Helper.getInstance().locationToGeopoint(LastUserUpdateLocation));
	    } else {
	    	// Stays until the listener gets its first fix and clears the text.
	    	TextView gpsTextView = (TextView)findViewById(R.id.positionTextView);
	    	gpsTextView.setText(getString(R.string.mapPositionNotFound));
	    }
	    
	    if (LastUserUpdateLocation!=null && LastPoiUpdateLocation!=null) {
	    	// Example: 3500 m from the last search point starts a search centered on the user,
	    	// 2000 m keeps the current POIs; LastPoiUpdateLocation itself is not changed here.
	    	if (LastUserUpdateLocation.distanceTo(LastPoiUpdateLocation) > maxPoiUpdateDistance) {
	    		suchOrt = Helper.getInstance().locationToGeopoint(LastUserUpdateLocation);
	    		new SearchPoi(this);
	    	}
	    }	 
	    
	    // Called once here so the provider text matches the current state before any enable or
	    // disable callback arrives.
	    myLocationListener.onProviderChange();
    	
    	super.onStart();
    }
    
	/**
	 * Each array element needs string fields latitude, longitude and titel; e1, e0 and r fall back
	 * to 0 when absent. Input that is not a JSON array, or an element missing a required field,
	 * ends in the outer catch: text overlays added before that point remain, but the marker
	 * overlay is never added.
	 */
	public void drawPois(String json) {
    	Log.i("MapGpsActivity","drawPois - json:" + json);
    	try {
 		Drawable marker = getResources().getDrawable(R.drawable.poi_icon);
	    PoiItemizedOverlay itemizedoverlay = new PoiItemizedOverlay(marker,this);
	    JSONArray poiArray = new JSONArray(json);
	    List<Overlay> mapOverlays = mapView.getOverlays();
	    
	    for (int i=0; i<poiArray.length();i++ ) {
	    	JSONObject poiGetErgebnis = poiArray.getJSONObject(i);
	    	String latitude = poiGetErgebnis.getString("latitude");
	    	String longitude = poiGetErgebnis.getString("longitude");
	    	String titel = poiGetErgebnis.getString("titel");
	    	int e1;
	    	try {
	    	    e1 = poiGetErgebnis.getInt("e1");
	    	} catch (JSONException e) {
	    		e1 = 0;
	    	    Log.i("EXCEPTION MapGpsActivity", "KEIN e1 eintrag");
	    	}
	    	int e0;
	    	try {
	    	    e0 = poiGetErgebnis.getInt("e0");
	    	} catch (JSONException e) {
	    		e0 = 0;
	    	}
	    	double r;
	    	try {
	    	    r = poiGetErgebnis.getDouble("r");
	    	} catch (JSONException e) {
	    		r = 0;
	    	}
	    	// Degrees become integer microdegrees, e.g. 52.520008 gives 52520008; the cast drops
	    	// the fraction.
	    	GeoPoint point = new GeoPoint((int)(Double.parseDouble(latitude) * 1E6), (int)(Double.parseDouble(longitude) * 1E6));
	    	PoiTextOverlay poiTextOverlay = new PoiTextOverlay(titel, point);
	    	mapView.getOverlays().add(poiTextOverlay);
	    	
	    	OverlayItem overlayitem = new PoiOverlayItem(point, latitude, longitude, latitude, longitude, e1, e0, r);
	    	itemizedoverlay.addOverlay(overlayitem);
	    }
	    // Added once after the loop, so it holds the markers of all parsed elements.
	    mapOverlays.add(itemizedoverlay);
	    
    	} catch (Exception e) {
	    	Log.i("Jorin","EXCEPTION - MapGpsActivity:drawPois - e:" + e.getMessage());
	    }
    }
	
    /**
     * The old user marker is removed before the new one is added, so one marker at most is shown;
     * the map then pans to the point, and any exception is only logged.
     */
    public void drawUser(GeoPoint currentUserPosition) {
    	Log.i("MapGpsActivity","drawUser");
    	try {
    		mapView.getOverlays().remove(userOverlay);
    		userOverlay = new UserOverlay(MapGpsActivity.this, "Du", currentUserPosition, R.drawable.xmen35);
    		mapView.getOverlays().add(userOverlay);
    		mapController.animateTo(currentUserPosition);
    	} catch (Exception e) {
    		Log.i("R", "EXCEPTION drawUser");
    	}
    }
    
    
    public void setKeepScreenOn(Activity activity, boolean setKeepOn)
   	{
   		if (setKeepOn) {
   			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		} else {
   			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		}
   	}
    
    private class MyLocationListener implements LocationListener {
    	
	    public void onLocationChanged(Location location) {
	    	Log.i("MyLocationListener", "onLocationChanged");
	    	try {
	    	// On the first fix both references get Helper's getNordpolLocation, so distanceTo
	    	// below has a non-null argument and this fix is measured against that location.
	    	if (LastUserUpdateLocation == null) {
	    		LastUserUpdateLocation = Helper.getInstance().getNordpolLocation();
	    		TextView gpsTextView = (TextView)findViewById(R.id.positionTextView);
	    		gpsTextView.setText("");
	    	}
	    	if (LastPoiUpdateLocation == null)
	    		LastPoiUpdateLocation = Helper.getInstance().getNordpolLocation(); 
	    		
    		// The 4 m threshold skips small moves: a 3 m shift leaves the marker in place.
    		if (location.distanceTo(LastUserUpdateLocation) > 4) {
    			Log.i("MyLocationListener", "onLocationChanged - LastUserUpdateLocation");
    			LastUserUpdateLocation = location;
    			drawUser(Helper.getInstance().locationToGeopoint(location));
    		}
    		// Unlike onStart, this moves LastPoiUpdateLocation to the fix before searching, so the
    		// next search needs another 3000 m of movement from here.
    		if (location.distanceTo(LastPoiUpdateLocation) > maxPoiUpdateDistance) {
    			Log.i("MyLocationListener", "onLocationChanged - LastPoiUpdateLocation");
    			LastPoiUpdateLocation = location;
    			suchOrt = Helper.getInstance().locationToGeopoint(LastPoiUpdateLocation);
    			new SearchPoi(MapGpsActivity.this);
    		}
	    	} catch (Exception e) {
	    		Log.i("R", "EXCEPTION - onLocationChanged");
	    	}
	    	Log.i("R", "onLocationChanged Ende");
	    }
	    
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    	Log.i("MyLocationListener", "onStatusChanged");
	    	Log.i("MyLocationListener", provider);
	    	Log.i("MyLocationListener", String.valueOf(status));	
	    }

	    public void onProviderDisabled(String provider) {
	    	Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderDisabled - Provider:" + provider);
	    	onProviderChange();
	    }

	    public void onProviderEnabled(String provider) {
	    	Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderEnabled - Provider:" + provider);
	    	onProviderChange();
	    }
	    
	    /**
	     * Uses non-short-circuit &, so both Helper checks run in every branch tested; a message
	     * shows only when GPS is reported off, with a different text when the network is off too.
	     */
	    public void onProviderChange() {
	    	TextView tv_provider_info = (TextView)findViewById(R.id.tv_provider_info);
	    	if (Helper.getInstance().isNetwork(MapGpsActivity.this) & Helper.getInstance().isGps(MapGpsActivity.this)) {
	    		Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderChange Network=yes Gps=yes");
	    		tv_provider_info.setText("");
			} else if (!Helper.getInstance().isNetwork(MapGpsActivity.this) & Helper.getInstance().isGps(MapGpsActivity.this)) {
	    		Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderChange Network=no Gps=yes");
	    		tv_provider_info.setText("");
			} else if (Helper.getInstance().isNetwork(MapGpsActivity.this) & !Helper.getInstance().isGps(MapGpsActivity.this)) {
	    		Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderChange Network=yes Gps=no");
	    		tv_provider_info.setText(getString(R.string.no_gps));
			} else if (!Helper.getInstance().isNetwork(MapGpsActivity.this) & !Helper.getInstance().isGps(MapGpsActivity.this)) {
	    		Log.i("Jorin","MapGpsActivity:MyLocationListener.onProviderChange Network=no Gps=no");
	    		tv_provider_info.setText(getString(R.string.no_gps_and_network));
	    	}
	    }
	}
	    
	    
    
    
	/**
	// 
	// Search
	// 
	 */
	
	public class SearchPoi implements GetDataListener {
		
		/**
		 * Creating the object starts the request at once; the URL carries the selected ids,
		 * suchOrt in degrees, anzahlPois, the version code, stored information "1", mode s and the
		 * device language.
		 */
		public SearchPoi(Context context) {
			String url = getString(R.string.url)+
					"get_pois.php?sid="+
					HelperDB.getInstance().getSelectionSelectedIds(MapGpsActivity.this) +
					"&long="+
					suchOrt.getLongitudeE6()/1E6 + 
					"&lat="+
					suchOrt.getLatitudeE6()/1E6 +
					"&anzahl="+
					anzahlPois +
					"&version="+
					Helper.getInstance().getVersionCode(MapGpsActivity.this) +
					"&userId="+
					HelperDB.getInstance().getInformation(MapGpsActivity.this, "1") +
					"&modus="+
					"s" +
					"&lang="+
					Locale.getDefault().getLanguage();
			Log.i("Jorin","MapGpsActivity:SearchPoi:SearchPoi - url: " + url);
			// The reply is delivered to this object's onDataReceived or onError.
			new GetDataVisible(this, url, 3, 1, getString(R.string.poiSearchText), 3, context).execute();
		}
		
	    
		/**
		 * Every overlay is cleared even when the reply is exactly "[]", which only shows an alert;
		 * the user marker is then drawn at suchOrt, the search center, not at the last fix. Stored
		 * information "2" changes from "new" to "notvoted" after any received reply.
		 */
		public void onDataReceived(String data) {
			Log.i("Jorin","onDataReceived:SearchPoi.onDataReceived - data: " + data);
			poisJson = data;
			mapView.getOverlays().clear();
	        if (!poisJson.equals("[]")) {
	        	drawPois(poisJson);
	        } else {
	        	Helper.getInstance().alert(MapGpsActivity.this, getString(R.string.poi_not_found));
	        	Log.i("Jorin", "MapSeachActivity:SearchPoi.onDataReceived - Es gibt keine Pois, Json leer []");
	        }
	        drawUser(suchOrt);
	    	
	    	mapController.animateTo(suchOrt);
	    	if (HelperDB.getInstance().getInformation(MapGpsActivity.this, "2").equals("new")) {
				HelperDB.getInstance().setInformation(MapGpsActivity.this, "2", "notvoted");
	        }
		}
		
		/**
		 * Only alerts; poisJson and the overlays keep their previous state.
		 */
		public void onError(String error) {
			Log.i("Jorin","onError");
			Helper.getInstance().alert(MapGpsActivity.this, getString(R.string.mapSearchServerError));
		}
	}
}

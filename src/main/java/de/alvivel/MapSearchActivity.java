/*
 * Shows a map of points of interest around a place the user searches for. A typed address goes to
 * a geocoding task, and if that fails, to GeocoderBing. Either one hands coordinates to
 * onDataReceived as "latE6###lonE6". That sets suchOrt, and SearchPoi then asks the server for
 * nearby POIs and draws the JSON array it returns. The last JSON and search location are kept in
 * the Helper singleton between onStop and onStart. When Helper's selection update flag is set, the
 * next onStart runs a new search.
 */
package de.alvivel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSearchActivity  extends MapActivity implements GetDataListener{
	protected AdView adView;		
	protected MapView mapView;
	protected MapController mapController;
	/**
	 * Search centre, read by SearchPoi for the query and for the user marker; it must be set
	 * before a SearchPoi is created.
	 */
	protected GeoPoint suchOrt;
	/**
	 * JSON array text of the last POI result; onStop hands it to Helper and onStart reads it back.
	 */
	protected String poisJson;
	protected ProgressDialog progressDialog;
	/**
	 * Kept so drawUser can remove the previous user marker before adding a new one.
	 */
	UserOverlay userOverlay;
    /**
     * Sent as the anzahl parameter of every POI query.
     */
    protected String anzahlPois="25";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Tobias","MapSearchActivity:create");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mapsearch);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setKeepScreenOn(this,true);
		
		adView=(AdView) findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest();
		// Ads are only requested when the admob_on resource equals "1"; adView is still destroyed
		// in onDestroy either way.
		if (getString(R.string.admob_on).equals("1")) adView.loadAd(adRequest);
	
		mapView = (MapView)findViewById(R.id.mapSearchView);  
		mapView.setBuiltInZoomControls(true);
 	 	mapView.preLoad();

		mapController = mapView.getController();			 	 						 	
		// The zoom level comes from a string resource, so it must hold an integer or onCreate
		// throws NumberFormatException.
		mapController.setZoom(Integer.valueOf(getString(R.string.zoom)));
			
	    if(this.poisJson!=null){ 
	   		this.poisJson=savedInstanceState.getString("poisJson");
	   		this.drawPois(this.poisJson);
	    }
	    	
	}
	
	public void onDestroy() {
		Log.i("Tobias","MapSearchActivity:onDestroy");
		this.adView.destroy();
		super.onDestroy();
	}
		   
	public void onStop() {
		Log.i("Tobias","MapSearchActivity:onStop");
		Helper.getInstance().setPoisJson(this.poisJson);
		// The location is only stored once a search point exists, so the last stored one survives
		// until then.
		if (this.suchOrt!=null) Helper.getInstance().safePoiLocation(Helper.getInstance().geopointToLocation(suchOrt));
		super.onStop();
	}
	
	public void onStart() {
		Log.i("Tobias","MapSearchActivity:onStart");	
		// A new search runs only when the flag is set and a stored location exists; clearing the
		// flag stops later starts from searching again.
		if(Helper.getInstance().isSelectionUpdateFlag() && Helper.getInstance().loadPoiLocation()!=null){
			suchOrt=Helper.getInstance().locationToGeopoint(Helper.getInstance().loadPoiLocation());
			Helper.getInstance().setSelectionUpdateFlag(false);
			// Creating SearchPoi sends the request; its result arrives later through
			// SearchPoi.onDataReceived, after the stored result below has been drawn.
			new SearchPoi(this);
		}
		
		// Draws the last stored result straight away, whatever the new search later returns, in
		// place of what an earlier start drew.
		this.poisJson=Helper.getInstance().getPoisJson();
		mapView.getOverlays().clear();
		this.drawPois(this.poisJson);
		
		// drawUser also animates the map to the stored location.
		if (Helper.getInstance().loadPoiLocation()!=null) this.drawUser(
		Helper.getInstance().locationToGeopoint(Helper.getInstance().loadPoiLocation()));
					
		super.onStart();
	}

	
	
	public void onPause() {
		Log.i("Tobias","MapSearchActivity:onPause");
    	super.onPause();
	}
	
	public void onClickSearch(View derAufrufer) {
		try{
			Log.i("Tobias","MapSearchActivity:onClickSearch");
			if (Helper.getInstance().isOnline(this)){
				Helper.getInstance().closeKeyboard(this, this.findViewById(R.id.btnSearch));
				EditText txtOrt=(EditText) this.findViewById(R.id.txtAddress);
				// This activity is the listener, so the geocoder's answer comes back through
				// onDataReceived, or onError on failure.
				new GetDataVisibleGeocoder(this, 
						"",
						3, 1,
						getString(R.string.ortSearchText),3,this,txtOrt.getText().toString()
						).execute();
			}
			else{
				Helper.getInstance().alert(this,getString(R.string.notOnline));
			}

		}
		catch(Exception e){
			// Any exception while starting the lookup is only logged; the user sees nothing.
			Log.i("Tobias","EXCEPTION - MapSearchActivity:onClickSearch");
		}
	}
	
	/**
	 * Expects "lat###lon" in microdegrees: "48137154###11575382" gives GeoPoint(48.137154°,
	 * 11.575382°); a missing or non-numeric part throws here. GeocoderBing feeds its result into
	 * this method too.
	 */
	public void onDataReceived(String data) {
		Log.i("Tobias","MapSearchActivity:onDataReceived - data: "+data);
		String[] address=data.split("###");
		suchOrt=new GeoPoint(Integer.parseInt(address[0]),Integer.parseInt(address[1]));
		new SearchPoi(this);
		EditText txtOrt=(EditText) this.findViewById(R.id.txtAddress);
		// The field is cleared only after the POI search has started.
		txtOrt.setText("");
	}
	
	public void onError(String fehlermeldung) {
		Log.i("Tobias","MapSearchActivity:onError");
		EditText txtOrt=(EditText) this.findViewById(R.id.txtAddress);
		// The same text goes to the second geocoder as a fallback.
		new GeocoderBing(this,txtOrt.getText().toString());
	}	

    /**
     * Adds one text overlay per entry at once, but adds the marker overlay only after the loop. A
     * parse error midway leaves the earlier text overlays without markers. Nothing is cleared
     * here; callers clear the overlays first.
     */
    public void drawPois(String json){
    	Log.i("MapSearchActivity","drawPois - json:"+json);
		try {
			Drawable marker=getResources().getDrawable(R.drawable.poi_icon);
			PoiItemizedOverlay itemizedoverlay = new PoiItemizedOverlay(marker,this);
			
			JSONArray ajson=new JSONArray(json);
			mapView.getOverlays();
			for (int i=0;i<ajson.length(); i++) {
				JSONObject ojson=ajson.getJSONObject(i);
			    String latitude=ojson.getString("latitude");
			    String longitude=ojson.getString("longitude");
			    String titel=ojson.getString("titel");
			    int exists_yes;
			    // Missing e1, e0 or r values default to 0 instead of aborting the entry.
			    try{exists_yes=ojson.getInt("e1");}catch(JSONException e){exists_yes=0;}
			    int exists_no;
			    try{exists_no=ojson.getInt("e0");}catch(JSONException e){exists_no=0;}
			    double rating;
			    try{rating=ojson.getDouble("r");}catch(JSONException e){rating=0;}
			    
		     	// Degrees become truncated microdegrees: "48.1371549" → 48137154.
		     	GeoPoint p = new GeoPoint(
					    (int)(Double.parseDouble(latitude)*1E6),
					    (int)(Double.parseDouble(longitude)*1E6));
		   	    PoiTextOverlay poiTextOverlay=new PoiTextOverlay(titel,p);
		     	mapView.getOverlays().add(poiTextOverlay);  
			    OverlayItem overlayitem = new PoiOverlayItem(p, latitude, longitude,latitude,longitude,exists_yes,exists_no,rating);
			    itemizedoverlay.addOverlay(overlayitem);
			}
			// Added after the text overlays, so the markers draw on top of them.
			mapView.getOverlays().add(itemizedoverlay);	    
	    }
	    catch(Exception e){
	    	Log.i("Tobias","EXCEPTION - MapSearchActivity:drawPois - e:"+e.getMessage());
			}
    }

    public void drawUser(GeoPoint currentUserPosition){
    	Log.i("Tobias","MapGpsActivity:drawUser");
 	 	try{	 	 		 	 
 	 		// Keeps at most one user marker on the map.
 	 		mapView.getOverlays().remove(userOverlay);

 	 		userOverlay=new UserOverlay(this,
  			"Du",
  	        currentUserPosition,
  		    R.drawable.redpoint25); 
  	 	    mapView.getOverlays().add(userOverlay);   
  	 	    
  	 	    mapController.animateTo(currentUserPosition);
  	 	    
 	 	}catch(Exception e){
 	 		Log.i("R","EXCEPTION drawUser");
 	 	}
     }
    
    public void setKeepScreenOn(Activity activity, boolean enabled){
            if (enabled)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
            	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
	// keine Route anzeigen
	@Override
	protected boolean isRouteDisplayed(){
		return false;
	}    
	
	
	
    /**
     * Creating an instance sends the POI request, and the instance receives the answer; suchOrt
     * must not be null.
     */
    private class SearchPoi implements GetDataListener{
    	public SearchPoi(Context context){
    		Log.i("Tobias","MapSeachActivity:SearchPoi:SearchPoi");
    	   	// Coordinates go out in degrees: 11575382 / 1e6 → 11.575382. The query also carries
    	   	// the selected ids, count, app version, stored information "1", modus s and the device
    	   	// language.
    	   	String url=getString(R.string.url)+"get_pois.php?sid="+HelperDB.getInstance().getSelectionSelectedIds(MapSearchActivity.this)+"&long="+(suchOrt.getLongitudeE6()/1e6)+"&lat="+(suchOrt.getLatitudeE6()/1e6)+"&anzahl="+anzahlPois+"&version="+Helper.getInstance().getVersionCode(MapSearchActivity.this)+"&userId="+HelperDB.getInstance().getInformation(MapSearchActivity.this, "1")+"&modus=s"+"&lang="+Locale.getDefault().getLanguage();
    	   	
       	 	new GetDataVisible(this,url,3, 1,
       		getString(R.string.poiSearchText),3,context
       		).execute();
       	 	Log.i("Tobias",url);
       	 	
    	}    		
 
    	@Override
    	public void onDataReceived(String data) {
    		Log.i("Tobias","MapSearchActivity:SearchPoi.onDataReceived - data: "+data);
    		// Stored so onStop hands the new result to Helper.
    		poisJson=data;

    		// This also removes the user marker, which drawUser adds back below.
    		mapView.getOverlays().clear();
    		// Only the exact text "[]" counts as no result; any other text goes to drawPois, which
    		// logs and draws nothing if it does not parse.
    		if(poisJson.equals("[]")==false){
    			drawPois(poisJson);
    		}
    		else{
    			Helper.getInstance().alert(MapSearchActivity.this,MapSearchActivity.this.getString(R.string.poi_not_found));
    			Log.i("Tobias","MapSeachActivity:SearchPoi.onDataReceived - Es gibt keine Pois, Json leer []");
    		} 
    		
    		drawUser(suchOrt);
     		mapController.animateTo(suchOrt);
   		
    		// After a finished search, stored information "2" moves from "new" to "notvoted"; any
    		// other value is left unchanged.
    		if (HelperDB.getInstance().getInformation(MapSearchActivity.this, "2").equals("new")){
    			HelperDB.getInstance().setInformation(MapSearchActivity.this, "2", "notvoted");
    		}
    	}   	

    	@Override
    	public void onError(String fehlermeldung) {
    		Log.i("Tobias","MapSeachActivity:SearchPoi:onError");	
    		// The map keeps whatever it showed before.
    		Helper.getInstance().alert(MapSearchActivity.this,MapSearchActivity.this.getString(R.string.mapSearchServerError));
    	}	

    }
    
    
    
    
    
    /**
     * Second geocoder: the constructor sends the query to the Bing Maps REST service, and the
     * response comes back to this instance.
     */
    public class GeocoderBing implements GetDataListener{
    	Context context;
    	String address;
    	
        public GeocoderBing(Context context,String address) {
     		Log.i("Tobias","GeocoderBing:GeocoderBing");

     		this.context=context;
     		this.address=address;
     		
     		// The address is encoded whole, so characters such as "&" or "#" stay part of the query.
     		String url="http://dev.virtualearth.net/REST/v1/Locations?q="+Uri.encode(address)+"&key=YOUR_BING_MAPS_KEY";
     		new GetDataVisible(this,
     		url,
			3, 1,	     		
			"Alternative: "+context.getString(R.string.poiSearchText),3,context
			).execute();
			// URL ohne API-Schlüssel protokollieren
			Log.i("Tobias", url.substring(0, url.indexOf("&key=")));
     	}
         
    	@Override
 	   	public void onDataReceived(String data) {
 	   		Log.i("Tobias","GeocoderBing.onDataReceived - data: "+data);
 	   		try {
			    JSONObject j=new JSONObject(data);	
			    // Uses the first resource of the first resource set; its coordinates array holds
			    // latitude at index 0 and longitude at index 1.
			    String latitude=j.getJSONArray("resourceSets").getJSONObject(0).getJSONArray("resources").getJSONObject(0).getJSONObject("point").getJSONArray("coordinates").getString(0);
			    String longitude=j.getJSONArray("resourceSets").getJSONObject(0).getJSONArray("resources").getJSONObject(0).getJSONObject("point").getJSONArray("coordinates").getString(1);
			    // Builds the same "lat###lon" microdegree string, so both geocoders go through the
			    // activity's onDataReceived: 48.137154 → "48137154###…".
			    String coords=""+((int)(Double.valueOf(latitude)*1E6))+"###"+((int)(Double.valueOf(longitude)*1E6));
			    Log.i("Tobias","GeocoderBing.onDataReceived - j: "+latitude+" "+longitude);			    
			    MapSearchActivity.this.onDataReceived(coords);	
			} catch (JSONException e) {
				// A response without this structure, such as no result for the address, starts no
				// search and tells the user the address was not found.
				Log.i("Tobias","GeocoderBing.onDataReceived - j: "+e.toString());
				Helper.getInstance().alert(MapSearchActivity.this,MapSearchActivity.this.getString(R.string.mapSearchLocalError));
				return;
			}
	   	 	
     	}    	

    	@Override
    	public void onError(String fehlermeldung) {
    		Log.i("Tobias","GeocoderBing:onError");	
    		// A network failure shows the same message as an address that was not found.
    		Helper.getInstance().alert(MapSearchActivity.this,
    		MapSearchActivity.this.getString(R.string.mapSearchLocalError));
    	}	
    }
	
    
    
    
}

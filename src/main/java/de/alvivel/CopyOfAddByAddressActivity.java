/*
 * Lets the user search a typed address on a map and continue with the location found. The search
 * button starts a GetDataVisibleGeocoder task with this activity as its listener and a progress
 * dialog that retries up to three times. On success, onDataReceived parses the
 * "latitudeE6###longitudeE6" reply into suchOrt, marks it on the map and shows the next controls.
 * The next button then passes suchOrt to AddInformationActivity in decimal degrees.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class CopyOfAddByAddressActivity extends MapActivity implements GetDataListener
{
	private MapView mapView;
	private MapController mapController;
	private AdView adView;
	/**
	 * Assigned only in onDataReceived, which also reveals the next controls that lead to
	 * click_next, the method that reads it.
	 */
	private GeoPoint suchOrt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Jonas", "AddByAddressActivity:create");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbyaddress);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setKeepScreenOn(this, true);
		mapView = (MapView) findViewById(R.id.mapSearchView);
		mapView.setBuiltInZoomControls(true);
		mapView.preLoad();
		mapController = mapView.getController();
		// Opens at zoom level 14 until a search pans the map to a result.
		mapController.setZoom(14);
		
	}
	
	public void onClickSearch(View view)
	{
		// Clearing first removes the marker of the previous search, so a failed or offline search
		// leaves the map without a marker.
		mapView.getOverlays().clear();
		try
		{
			Log.i("Jonas", "AddByAddressActivity:onClickSearch");
			// When offline, only an alert is shown and no task is started.
			if(Helper.getInstance().isOnline(this))
			{
				Helper.getInstance().closeKeyboard(this, findViewById(R.id.btnSearch));
				EditText txtOrt = ((EditText)findViewById(R.id.txtAddress));
				Log.i("Jonas", "AddByAddressActivity:onClickSearch - txtOrt:"+txtOrt.getText().toString());
				
				// Arguments are listener, url, times, visibleStyle, waitText, timesTotal, context
				// and address. With times 3 and timesTotal 3 the lookup is tried up to three times,
				// and the dialog counts 1/3, 2/3, 3/3. The url stays empty because the platform
				// Geocoder does the lookup.
				GetDataVisibleGeocoder getGp = new GetDataVisibleGeocoder(this,  "",
						3,
						1,
						getString(R.string.ortSearchText),
						3,
						this,
						txtOrt.getText().toString());
				// Returns at once; the result arrives later on the UI thread through
				// onDataReceived or onError.
				getGp.execute();
			}
			else
			{
				Helper.getInstance().alert(this, getString(R.string.notOnline));
			}
		}
		catch (Exception e) {Log.i("Jonas", "EXCEPTION - AddByAddressActivity:onClickSearch");}
	}

	@Override
	public void onDataReceived(String data) 
	{
		Log.i("Jonas", "AddByAddressActivity:onDataReceived - data: "+data);
		
		// Example: "52500000###13400000" gives the ints 52500000 and 13400000, which is the point
		// at 52.5, 13.4 degrees.
		String[] address = data.split("###");
		int latitude = Integer.parseInt(address[0]);
		int longitude = Integer.parseInt(address[1]);
		suchOrt = new GeoPoint(latitude,longitude);
		
		EditText txtOrt = (EditText)findViewById(R.id.txtAddress);

		View btn_add_addess_next = findViewById(R.id.btn_add_addess_next);
		View txt_add_addess_next = findViewById(R.id.txt_add_addess_next);

		// The input is emptied only after a successful lookup; on error the typed text stays.
		txtOrt.setText("");

		btn_add_addess_next.setVisibility(View.VISIBLE);
		txt_add_addess_next.setVisibility(View.VISIBLE);

		drawPoint(suchOrt);
		
	}

	
	@Override
	public void onError(String error) 
	{
		Log.i("Jonas", "AddByAddressActivity:onError");
		// The message from the task is ignored, so every failure shows the same local error text.
		Helper.getInstance().alert(this, getString(R.string.mapSearchLocalError));
	}
	
	public void click_next(View v) {
		Intent addInformationIntent = new Intent(CopyOfAddByAddressActivity.this, AddInformationActivity.class);
		// Dividing the E6 int by 1E6 yields a double, so 52500000 becomes "52.5"; the extras are
		// strings.
		addInformationIntent.putExtra("latitude", String.valueOf(suchOrt.getLatitudeE6() / 1E6));
		addInformationIntent.putExtra("longitude", String.valueOf(suchOrt.getLongitudeE6() / 1E6));
		startActivityForResult(addInformationIntent,1);
	}
	
	/**
	 * Required by MapActivity; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
    public void drawPoint(GeoPoint currentUserPosition)
    {    	
    	Log.i("Jonas", "MapGpsActivity:drawPoint");
    	try
    	{
    		
        	// Only one marker is shown at a time, because onClickSearch has already cleared the
        	// overlays and each call adds a single UserOverlay.
        	mapView.removeAllViews();
			UserOverlay userOverlay = new UserOverlay(this, "Du", currentUserPosition, R.drawable.redpoint25);
			mapView.getOverlays().add(userOverlay);
			
			mapController.animateTo(currentUserPosition);	
    	}
    	catch (Exception e) {Log.i("Jonas", "EXCEPTION drawPoint");}	
    }
    
	/**
	 * onCreate enables this, so the screen stays on while this activity is in the foreground.
	 */
	public void setKeepScreenOn(final Activity activity, final boolean enabled)
	{
		if(enabled) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}

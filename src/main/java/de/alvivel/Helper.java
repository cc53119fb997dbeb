package de.alvivel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// Haelt verschiedene Sammelfunktionen (Singleton)
public class Helper {
	
	// Instanzvariable initialisieren
	private static Helper instance = new Helper();
	// Soll die Selection beim naechsten Aufruf aktualisiert werden?
	private boolean selectionUpdateFlag = false;
	// Zwischengespeicherter JSON-String der POIs
	private static String poisJson;
	// Standort des Benutzers
	private static Location userLocation;
	// Standort des POI der angeklickt wurde
	private static Location poiLocation;

	// Privater Konstruktor
	private Helper() {
		// Gibt namen der Klasse aus
		Log.i("Kilian", "Helper:"+this.getClass().getSimpleName());
	}

	// Instanz zurueckgeben
	public static Helper getInstance() {
		// The instance is created eagerly when the class loads. All callers share it and, through
		// the static fields, the cached JSON and both locations.
		return instance;
	}

	// Setter/Getter selectionUpdateFlag
	public boolean isSelectionUpdateFlag() {
		return selectionUpdateFlag;
	}
	public void setSelectionUpdateFlag(boolean selectionUpdateFlag) {
		this.selectionUpdateFlag = selectionUpdateFlag;
	}

	// Prueft ob online
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. A connection that is still
		// being set up already counts as online, so a request made right after this can still
		// fail.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	// Prueft ob GPS eingeschaltet ist
	public boolean isGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This only reports whether the provider is switched on, not whether a fix is available.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	// Prueft ob Netork eingeschaltet ist
	public boolean isNetwork(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}	
	
	// Konvertiert und zurueckgeben von GeoPoint in eine Location
	public Location geopointToLocation(GeoPoint geopoint) {
		Location location = new Location("eineLocation");
		// E6 values are integer microdegrees, e.g. 52520000 / 1E6 = 52.52. The float cast keeps
		// about 7 significant digits before the value is stored as a double.
		float lat = (float)(geopoint.getLatitudeE6()/1E6);
		float lon = (float)(geopoint.getLongitudeE6()/1E6);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}
	
	// Gibt die Location als GeoPoint zurueck
	public GeoPoint locationToGeopoint(Location location) {
		// The int cast truncates toward zero, e.g. 52.5200009 * 1E6 becomes 52520000. A round trip
		// through geopointToLocation is therefore not exact.
		GeoPoint geopoint = new GeoPoint(
				(int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));

		return geopoint;
	}	

	// Gibt Paketnamen der App zurueck
	public String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	// Gibt den versionCode der App als String zurueck ("0" falls nicht ermittelbar)
	public String getVersionCode(Context context) {
		String versionCode = "0";
		try {
			// Flags 0 asks for no extra package data; only versionCode is used.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
			versionCode = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	
	// Importiert Webseite und gibt sie in einem String zurueck
	public static String getJson(String pUrl) throws Exception {
		// Beginn Verbindung
		HttpGet request = new HttpGet(pUrl);
		// HttpParams erstellen um ConnectionTimeout setzen zu koennen
		HttpParams params = new BasicHttpParams();
		// TimeoutConnection und Socket auf 8 Sekunden setzen
		// Wird eine der beiden Sekunden oder beide auf 0 gesetzt, sind diese unendlich
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		// Connect and read timeouts are both 8000 ms. The read timeout applies to each wait for
		// data, not to the whole download.
		HttpConnectionParams.setSoTimeout(params, 8000);

		StringBuilder builder = new StringBuilder();
		// Wichtig: HttpClient(params) verwenden und nicht HttpClient(), da sonst die Parameter leer sind!		
		HttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
		    int statusCode = statusLine.getStatusCode();
		    // Only exactly 200 counts as success; every other code, including other 2xx, ends in
		    // an exception.
		    if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// readLine drops line breaks, so the body comes back joined into one line. The
				// reader uses the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
		    } else {
		    	// Keinen 200 Statuscode bekommen
    			Log.i("R", "EXCEPTION - getJSON - kein 200 Status");
    			// This is caught by the catch below and replaced by another bare Exception, so
    			// callers never get a message or cause.
    			throw new Exception();
		    }
		} catch (Exception e) {
			// Jeder Fehler beim Download wird als Exception weitergegeben
			Log.i("R", "EXCEPTION - getJSON");
			throw new Exception();
		}
		// Gibt fertigen JSON als String zurueck
		return builder.toString();
	}
	
	// Versteckt die virtuelle Tastatur wenn aktiv
	public void closeKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 also hides a keyboard that was shown explicitly. The view supplies the window
		// token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// getter und setter fuer den JSON-String der POIs
	public String getPoisJson() {
		return poisJson;
	}
	public void setPoisJson(String poisJson) {
		// The static field lives as long as the process and is shared by every caller.
		Helper.poisJson = poisJson;
	}

	// getter und setter, um die Position des Benutzers zu speichern
	public void safeUserLocation(Location userLocation) {
		// The reference is stored as given; later changes to the passed Location are seen here.
		Helper.userLocation = userLocation;
	}
	public Location loadUserLocation() {
		return Helper.userLocation;
	}
	
	// Speichert und laedt den Standort eines POI
	public void safePoiLocation(Location poiLocation) {
		Helper.poiLocation = poiLocation;
	}
	public Location loadPoiLocation() {
		return Helper.poiLocation;
	}
	
	// Gibt Standort des Nordpols zurueck
	public Location getNordpolLocation() {
		Location nordpolLocation = new Location("Nordpol");
		nordpolLocation.setLatitude(83.13212585449219);
		nordpolLocation.setLongitude(6.826168060302734);
		return nordpolLocation;
	}
	
	// Stellt einen AlertDialog mit OK Button bereit
	public void alert(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		// The listener is empty; pressing OK only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hier nichts
			}});
		alertDialog.show();
	}	

	// Zeigt ein langes Toast-Popup
	public void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}

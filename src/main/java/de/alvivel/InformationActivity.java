package de.alvivel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

// Die Activity zeigt den uebergebenen Info-Text in einem WebView an, darueber optional Werbung
public class InformationActivity extends Activity {

	// AdMob Werbebanner
	private AdView adView;
	
	// Die Activity-Lebenszyklusmethode onCreate() wird ausgefuert
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Methode von super() Klasse aufrufen und mit uebergebener Variable fuettern
		super.onCreate(savedInstanceState);
		// Es wird die xml-Datei angegeben
		setContentView(R.layout.information);
		// Fixed to portrait. The caller must pass the extra "poiInformationJson", because
		// getExtras() is dereferenced without a check.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		// Admob
		adView = (AdView) findViewById(R.id.adViewInformation);
		// The request is built every time but only sent when admob_on is exactly "1"; otherwise
		// the banner view stays empty.
		AdRequest adRequest = new AdRequest();
		// Wird nur geladen wenn in strings.xml als sichtbar definiert
		if (getString(R.string.admob_on).equals("1")) {
			// Startet Werbung	
			adView.loadAd(adRequest);
		}
		
		// Information bzw. den Info-Text zum Markt erhalten
		String supermarktInformationJson = getIntent().getExtras().getString("poiInformationJson");
		// Erhalte den WebView Bereich
		WebView webView = (WebView) findViewById(R.id.webView);
		// Kernfunktion: Lade den Text aus dem HTML in den Bereich
		webView.loadDataWithBaseURL(null, supermarktInformationJson, null, null, null);		
	}
}

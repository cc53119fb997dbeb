/*
 * Shows an edit screen for the location passed in the "latitude" and "longitude" extras and lets
 * the user send an email that names that location in its subject.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

public class EditActivity extends Activity {
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		// Both extras are required; get returns null for a missing key, and calling toString on
		// that throws.
		latitude = intent.getExtras().get("latitude").toString();
		longitude = intent.getExtras().get("longitude").toString();
	}

	
	public void onEmailClick(View view)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] TO = {getString(R.string.email)};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		String subject = getString(R.string.edit) + " (" + getString(R.string.app_name) + "): " + latitude + " " + longitude;
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String mailBody = "";
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
		
		startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
	}
}

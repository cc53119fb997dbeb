/*
 * Lets the user place a new location by address. Decoded coordinates arrive through
 * onDataReceived, which stores them in the inherited suchOrt and starts a SearchPoi request for
 * nearby entries. SearchPoi compares the first returned entry with the searched point. On an exact
 * text match it offers to edit or report the existing entry and hides the next control; otherwise
 * it shows that control and draws the point. click_next then passes the point as decimal degrees
 * to AddInformationActivity, and suchOrt, poisJson and the two coordinate fields are shared
 * between the activity and SearchPoi.
 */
package de.alvivel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddByAddressActivity extends MapSearchActivity {

	/**
	 * Decimal-degree strings of the searched point, written by SearchPoi just before the duplicate
	 * check and read later by the dialog actions, so they always hold the last compared point.
	 */
	private String longitude;
	private String latitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The address layout is added on top of the content set up by MapSearchActivity instead of
		// replacing it, so the inherited map stays visible beneath it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(getLayoutInflater().inflate(R.layout.addbyaddress, null), params);
	}

	@Override
	public void onStart() {
		Log.i("Jonas", "AddByAddressActivity:onStart");
		super.onStart();
		// Overlays are removed only here; drawPoint adds a new overlay without clearing the old
		// ones.
		super.mapView.getOverlays().clear();
	}

	@Override
	public void onDataReceived(String data) {
		Log.i("Jonas", "AddByAddressActivity:onDataReceived - data: " + data);

		// Expects two integer parts separated by "###", latitude then longitude in microdegrees,
		// e.g. "52520000###13405000" gives 52.52, 13.405; a missing part or non-integer text
		// throws here, uncaught.
		String[] address = data.split("###");
		suchOrt = new GeoPoint(Integer.parseInt(address[0]), Integer.parseInt(address[1]));

		// Constructing SearchPoi starts the request, and its callbacks finish the flow.
		new SearchPoi(this);

		((EditText) findViewById(R.id.txtAddress)).setText("");

	}

	public void click_next(View derAufrufer) {

		Intent intent = new Intent(this, AddInformationActivity.class);

		// Microdegrees to degrees: 52520000 / 1E6 = 52.52, passed on as the string "52.52".
		intent.putExtra("latitude", String.valueOf(suchOrt.getLatitudeE6() / 1E6));
		intent.putExtra("longitude", String.valueOf(suchOrt.getLongitudeE6() / 1E6));

		startActivityForResult(intent, 1);

	}

	public void drawPoint(GeoPoint currentUserPosition) {
		Log.i("Jonas", "AddByAddressActivity:drawPoint");

		// Any exception while drawing is only logged, leaving the map as it was.
		try {
			mapView.removeAllViews();

			UserOverlay userOverlay = new UserOverlay(this, "Du", currentUserPosition,R.drawable.redpoint25);
			mapView.getOverlays().add(userOverlay);
			mapController.animateTo(currentUserPosition);
		} catch (Exception e) {
			Log.i("Jonas", "EXCEPTION drawPoint");
		}
	}

	/**
	 * Requests the POIs around the searched location and checks whether one already exists there.
	 * 
	 */
	private class SearchPoi implements GetDataListener {

		public SearchPoi(Context context) {
			Log.i("Jonas", "AddByAddressActivity:SearchPoi:SearchPoi");

			// Asks for all sids 1 to 26 around the searched point, limited to anzahlPois results,
			// with app version, stored user id and device language.
			String url = getString(R.string.url) + "get_pois.php?" + "sid=1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26" + "&long=" + suchOrt.getLongitudeE6()
					/ 1E6 + "&lat=" + suchOrt.getLatitudeE6() / 1E6 + "&anzahl=" + anzahlPois + "&version=" + Helper.getInstance().getVersionCode(AddByAddressActivity.this) + "&userId=" + HelperDB.getInstance().getInformation(AddByAddressActivity.this, "1") + "&modus=" + "a" + "&lang=" + Locale.getDefault().getLanguage();
			new GetDataVisible(this, url, 3, 1, getString(R.string.poiSearchText), 3, context).execute();
			Log.i("Jonas", url);
		}

		@Override
		public void onDataReceived(String data) {
			Log.i("Jonas", "AddByAddressActivity:SearchPoi.onDataReceived - data: " + data);

			poisJson = data;

			// Exactly "[]" means no entries; the next control then keeps its visibility and no
			// point is drawn.
			if (!poisJson.equals("[]")) {
				Log.i("AddByAddressActivity:SearchPoi.onDataReceived", "drawPois - json:" + poisJson); //DEBUGGING

				try {
					// Hole einen JSON_Array aus dem Result.
					JSONArray jArray = new JSONArray(poisJson);
					// Only the first entry is compared with the searched point.
					JSONObject ojson = jArray.getJSONObject(0);

					latitude = String.valueOf(suchOrt.getLatitudeE6() / 1E6);
					longitude = String.valueOf(suchOrt.getLongitudeE6() / 1E6);

					// Plain string comparison with String.valueOf output, so "52.52" matches only
					// "52.52", not "52.520000"; both sides of & are evaluated, giving the same
					// result as &&.
					if (ojson.getString("latitude").equals(latitude) & ojson.getString("longitude").equals(longitude)) {

						AlertDialog.Builder builder = new AlertDialog.Builder(AddByAddressActivity.this);
						builder.setTitle(getString(R.string.server_error_1062));
						CharSequence[] items = { getString(R.string.edit_existing_location),
								getString(R.string.report_problem_existing_location),
								getString(R.string.choose_other_location) };
						builder.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Item 2, choosing another location, falls to default and only
								// closes the dialog.
								switch (which) {
								case 0:
									// Edit existing location
									Intent i_edit = new Intent(AddByAddressActivity.this, EditActivity.class);
									i_edit.putExtra("latitude", AddByAddressActivity.this.latitude);
									i_edit.putExtra("longitude", AddByAddressActivity.this.longitude);
									AddByAddressActivity.this.startActivityForResult(i_edit, 2);
									break;
								case 1:
									// Report problem with location
									final Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("text/plain");
									i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email) });
									i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.location_exists_problem) + " (" + getString(R.string.app_name) + ")" + ": " + AddByAddressActivity.this.latitude + " " + AddByAddressActivity.this.longitude);
									i.putExtra(Intent.EXTRA_TEXT, "");
									startActivity(Intent.createChooser(i, getString(R.string.email_chooser)));
									break;
								default:
									break;

								}

								Log.i("Jonas", String.valueOf(which));
							}
						});
						builder.create();
						builder.show();

						View btn_add_addess_next = findViewById(R.id.btn_add_addess_next);
						View txt_add_addess_next = findViewById(R.id.txt_add_addess_next);
						// With an entry already at this point, the user cannot go on to
						// AddInformationActivity.
						btn_add_addess_next.setVisibility(View.INVISIBLE);
						txt_add_addess_next.setVisibility(View.INVISIBLE);
					} else {
						View btn_add_addess_next = findViewById(R.id.btn_add_addess_next);
						View txt_add_addess_next = findViewById(R.id.txt_add_addess_next);
						btn_add_addess_next.setVisibility(View.VISIBLE);
						txt_add_addess_next.setVisibility(View.VISIBLE);
					}

					// Reached only when parsing succeeded; a JSON error skips drawing and leaves
					// the next control unchanged.
					drawPoint(suchOrt);

				} catch (Exception e) {
					Log.i("Jonas", "EXCEPTION - AddByAddressActivity:SearchPoi.onDataReceived - e:" + e.toString());
				}

			} else {
				Helper.getInstance().alert(AddByAddressActivity.this, getString(R.string.poi_not_found));
				Log.i("Jonas", "AddByAddressActivity:SearchPoi.onDataReceived - Es gibt keine Pois, Json leer []");
			}

		}

		@Override
		public void onError(String error) {
			Log.i("Jonas", "AddByAddressActivity:SearchPoi:onError");
			// Every request failure shows the same fixed message; the error text is not shown.
			Helper.getInstance().alert(AddByAddressActivity.this, getString(R.string.mapSearchServerError));
		}
	}


}

/*
 * Collects the chain and free-text information for a new location and submits it to the server.
 * onCreate reads the decimal-degree latitude and longitude extras and makes this activity the
 * click handler for the chain radio buttons and the add button, though only the add button leads
 * anywhere. Confirming the yes/no dialog turns the first checked chain into its id, builds the
 * add_poi request and posts the information text through GetDataVisible, with this activity as
 * listener. onDataReceived shows a success dialog whose OK returns to MainActivity and resets
 * shared Helper state, while onError maps server error codes to messages.
 */
package de.alvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AddInformationActivity extends Activity implements View.OnClickListener, GetDataListener {

	/**
	 * Kept exactly as received, e.g. "52.52", and put into the request URL unchanged.
	 */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Jonas", "AddInformationActivity:onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addinformation);

		// Radio clicks reach onClick but match no case there; which button is checked is read only
		// when the dialog is confirmed.
		findViewById(R.id.aldinord).setOnClickListener(this);
		findViewById(R.id.aldisued).setOnClickListener(this);
		findViewById(R.id.aral).setOnClickListener(this);
		findViewById(R.id.edeka).setOnClickListener(this);
		findViewById(R.id.familia).setOnClickListener(this);
		findViewById(R.id.globus).setOnClickListener(this);
		findViewById(R.id.hit).setOnClickListener(this);
		findViewById(R.id.jibi).setOnClickListener(this);
		findViewById(R.id.kaisers).setOnClickListener(this);
		findViewById(R.id.kaufland).setOnClickListener(this);
		findViewById(R.id.lidl).setOnClickListener(this);
		findViewById(R.id.markant).setOnClickListener(this);
		findViewById(R.id.metro).setOnClickListener(this);
		findViewById(R.id.netto).setOnClickListener(this);
		findViewById(R.id.nettodiscounter).setOnClickListener(this);
		findViewById(R.id.norma).setOnClickListener(this);
		findViewById(R.id.penny).setOnClickListener(this);
		findViewById(R.id.real).setOnClickListener(this);
		findViewById(R.id.rewe).setOnClickListener(this);
		findViewById(R.id.sky).setOnClickListener(this);
		findViewById(R.id.tengelmann).setOnClickListener(this);
		findViewById(R.id.toom).setOnClickListener(this);
		findViewById(R.id.andere).setOnClickListener(this);

		View btn_add_poi = findViewById(R.id.btn_add_poi);
		btn_add_poi.setOnClickListener(this);

		Intent intent = getIntent();
		// Both extras must be present, as AddByAddressActivity.click_next supplies them; started
		// without extras, getExtras() returns null and this line throws.
		latitude = intent.getExtras().get("latitude").toString();
		longitude = intent.getExtras().get("longitude").toString();
		Log.i("Jonas", "AddInformationActivity:onCreate latitude=" + latitude + " longitude=" + longitude);
	}

	@Override
	public void onClick(View button) {
		Log.i("Jonas", "AddInformationActivity:onClick");
		// Only btn_add_poi is handled; every other id falls through the switch and only the log
		// line runs.
		switch (button.getId()) {
		case R.id.btn_add_poi:

			// One listener serves both dialog buttons and tells them apart by which.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String sid = "";

						// The first checked button in this fixed order decides the chain; with
						// none checked, sid stays empty and the request is still sent.
						if (((RadioButton) findViewById(R.id.aldinord)).isChecked()) {
							// HelperDB turns the name into an id and a comma is appended, so a
							// lookup result of 7 yields sid "7,".
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"aldinord") + ",";
						} else if (((RadioButton) findViewById(R.id.aldisued)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"aldisued") + ",";
						} else if (((RadioButton) findViewById(R.id.aral)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"aral") + ",";
						} else if (((RadioButton) findViewById(R.id.edeka)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"edeka") + ",";
						} else if (((RadioButton) findViewById(R.id.familia)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"familia") + ",";
						} else if (((RadioButton) findViewById(R.id.globus)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"globus") + ",";
						} else if (((RadioButton) findViewById(R.id.hit)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"hit") + ",";
						} else if (((RadioButton) findViewById(R.id.jibi)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"jibi") + ",";
						} else if (((RadioButton) findViewById(R.id.kaisers)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"kaisers") + ",";
						} else if (((RadioButton) findViewById(R.id.kaufland)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"kaufland") + ",";
						} else if (((RadioButton) findViewById(R.id.lidl)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"lidl") + ",";
						} else if (((RadioButton) findViewById(R.id.markant)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"markant") + ",";
						} else if (((RadioButton) findViewById(R.id.metro)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"metro") + ",";
						} else if (((RadioButton) findViewById(R.id.netto)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"netto") + ",";
						} else if (((RadioButton) findViewById(R.id.nettodiscounter)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"nettodiscounter") + ",";
						} else if (((RadioButton) findViewById(R.id.norma)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"norma") + ",";
						} else if (((RadioButton) findViewById(R.id.penny)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"penny") + ",";
						} else if (((RadioButton) findViewById(R.id.real)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"real") + ",";
						} else if (((RadioButton) findViewById(R.id.rewe)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"rewe") + ",";
						} else if (((RadioButton) findViewById(R.id.sky)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"sky") + ",";
						} else if (((RadioButton) findViewById(R.id.tengelmann)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"tengelmann") + ",";
						} else if (((RadioButton) findViewById(R.id.toom)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"toom") + ",";
						} else if (((RadioButton) findViewById(R.id.andere)).isChecked()) {
							sid += HelperDB.getInstance().SelectionNameToId(AddInformationActivity.this,"andere") + ",";
						}

						// create url from information
						String url = getString(R.string.url) + "add_poi.php?" + "sid=" + sid + "&latitude=" + latitude + "&longitude=" + longitude + "&userid=" + HelperDB.getInstance().getInformation(AddInformationActivity.this, "1");
						Log.i("Jonas", url);

						ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

						postData.add(new BasicNameValuePair("information", ((EditText) findViewById(R.id.add_txt_information)).getText().toString()));

						// The server's reply comes back to this activity's onDataReceived or
						// onError.
						new GetDataVisible(AddInformationActivity.this, url, 3, postData, 1, getString(R.string.add_poi_getdata_text), 3, AddInformationActivity.this).execute();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Nothing is sent until the user presses yes; no only closes the dialog.
			builder.setMessage(this.getString(R.string.add_dialog_information)).setNegativeButton(this.getString(R.string.no), dialogClickListener).setPositiveButton(this.getString(R.string.yes), dialogClickListener).show();

			break;


		}
	}

	@Override
	public void onDataReceived(String data) {
		// Any reply that reaches here counts as success; its content is only logged.
		Log.i("Jonas", "onDataReceived - data: " + data);

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// MainActivity is started, then the cached poisJson is cleared and the
					// selection update flag raised; these Helper changes happen only on OK, so
					// closing the dialog another way leaves them untouched.
					Intent intent = new Intent(AddInformationActivity.this, MainActivity.class);
					startActivity(intent);
					Helper.getInstance().setPoisJson("");
					Helper.getInstance().setSelectionUpdateFlag(true);
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.add_poi_success)).setPositiveButton("OK", dialogClickListener).show();
	}

	@Override
	public void onError(String error) {
		Log.i("Jonas", "onError " + error);
		// "1062" gets the same message that titles the existing-location dialog in
		// AddByAddressActivity, "error" a generic failure message, and any other text is shown to
		// the user as received.
		if (error.equals("1062")) {
			Helper.getInstance().alert(this, this.getString(R.string.server_error_1062));
		} else if (error.equals("error")) {
			Helper.getInstance().alert(this, this.getString(R.string.add_poi_error));
		} else {
			Helper.getInstance().alert(this, error);
		}
	}
}

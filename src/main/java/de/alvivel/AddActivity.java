/*
 * Shows the add-a-store layout in portrait and starts AddByAddressActivity when its button is
 * clicked. onCreate registers the activity itself as that button's listener, so onClick tells
 * views apart by id and does nothing for any other id.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Entry to adding a missing store: explains the step and opens AddByAddressActivity.
 */
public class AddActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.btn_add_by_address).setOnClickListener(this);
	}

	// OnClickListener
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_by_address:
			Intent i_address = new Intent(this, AddByAddressActivity.class);
			startActivity(i_address);
			break;
		default:
			break;
		}
	}
}

/*
 * Builds a portrait-only preference screen with one checkbox per row of the selection cursor from
 * HelperDB. Each checkbox's key, title and checked state come from columns 0, 1 and 2. A click
 * writes the new state back through HelperDB, empties the stored POI JSON and sets the selection
 * update flag in Helper.
 */
package de.alvivel;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class SelectionActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.selection);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Cursor selection = HelperDB.getInstance().getSelectionAll(this);
		// The do-while reads a row before checking for more, so the cursor must hold at least one
		// row.
		selection.moveToFirst();
        final PreferenceScreen psSupermarketSelection = (PreferenceScreen)findPreference("psSupermarketSelection");
        do {
        	final CheckBoxPreference cbp = new CheckBoxPreference(this);
        	cbp.setKey(selection.getString(0));
        	cbp.setTitle(selection.getString(1));
        	// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
        	// value, or null, leaves the box unchecked.
        	cbp.setChecked(Boolean.valueOf(selection.getString(2)));
        	cbp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        		public boolean onPreferenceClick(Preference preference) {
        			CheckBoxPreference locCbp = (CheckBoxPreference)preference;
        	        // The key is parsed as an int, so column 0 must hold integer text.
        	        HelperDB.getInstance().setSelectionSelected(SelectionActivity.this, Integer.parseInt(locCbp.getKey()), locCbp.isChecked());
					Helper.getInstance().setPoisJson("");
					Helper.getInstance().setSelectionUpdateFlag(true);
        			return true;
        		}
        	});
        	psSupermarketSelection.addPreference(cbp);
        	cbp.setChecked(Boolean.valueOf(selection.getString(2)));
        } while (selection.moveToNext());	        
        // The cursor is closed only after every row has become a preference, because the click
        // listeners read the preference itself, not the cursor.
        selection.close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}

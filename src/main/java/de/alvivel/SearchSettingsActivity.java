/*
 * Edits which entries are selected for the search, using one checkbox per entry. onCreate attaches
 * this activity as click listener to all 23 boxes and sets each box's state from HelperDB. The
 * resource entry name of each box id is the key under which its state is stored. Every change,
 * single or check-all, first clears the cached POI JSON in Helper and sets the selection update
 * flag, then writes the new state to HelperDB.
 */
package de.alvivel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class SearchSettingsActivity extends Activity implements OnClickListener {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchsettings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // One listener handles all boxes, and onClick tells them apart only through the id's
        // resource entry name, so a new box's id must match its stored selection name.
        findViewById(R.id.aldinord).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.aldisued).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.aral).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.edeka).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.familia).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.globus).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.hit).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.jibi).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.kaisers).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.kaufland).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.lidl).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.markant).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.metro).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.netto).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.nettodiscounter).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.norma).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.penny).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.real).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.rewe).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.sky).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.tengelmann).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.toom).setOnClickListener(SearchSettingsActivity.this);
        findViewById(R.id.andere).setOnClickListener(SearchSettingsActivity.this);
        
        
        ((CheckBox)findViewById(R.id.aldinord)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "aldinord"));
        ((CheckBox)findViewById(R.id.aldisued)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "aldisued"));
        ((CheckBox)findViewById(R.id.aral)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "aral"));
        ((CheckBox)findViewById(R.id.edeka)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "edeka"));
        ((CheckBox)findViewById(R.id.familia)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "familia"));
        ((CheckBox)findViewById(R.id.globus)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "globus"));
        ((CheckBox)findViewById(R.id.hit)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "hit"));
        ((CheckBox)findViewById(R.id.jibi)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "jibi"));
        ((CheckBox)findViewById(R.id.kaisers)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "kaisers"));
        ((CheckBox)findViewById(R.id.kaufland)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "kaufland"));
        ((CheckBox)findViewById(R.id.lidl)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "lidl"));
        ((CheckBox)findViewById(R.id.markant)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "markant"));
        ((CheckBox)findViewById(R.id.metro)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "metro"));
        ((CheckBox)findViewById(R.id.netto)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "netto"));
        ((CheckBox)findViewById(R.id.nettodiscounter)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "nettodiscounter"));
        ((CheckBox)findViewById(R.id.norma)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "norma"));
        ((CheckBox)findViewById(R.id.penny)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "penny"));
        ((CheckBox)findViewById(R.id.real)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "real"));
        ((CheckBox)findViewById(R.id.rewe)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "rewe"));
        ((CheckBox)findViewById(R.id.sky)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "sky"));
        ((CheckBox)findViewById(R.id.tengelmann)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "tengelmann"));
        ((CheckBox)findViewById(R.id.toom)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "toom"));
        ((CheckBox)findViewById(R.id.andere)).setChecked(HelperDB.getInstance().getSelectionSelectedByName(this, "andere"));
    }
	
	// OnClickListener
	public void onClick(View v) {
		// The cache is cleared and the flag set before the cast is checked, so this also happens
		// for a click on a view that is not a CheckBox.
		Helper.getInstance().setPoisJson(null);
		Helper.getInstance().setSelectionUpdateFlag(true);
		// A view that is not a CheckBox throws ClassCastException, which is caught and ignored, so
		// nothing is stored for it.
		try {
		   if(((CheckBox)v).isChecked()) {
			   // The key is the id's entry name; R.id.andere, for example, yields "andere", the
			   // same key onCreate reads.
			   HelperDB.getInstance().setSelectionSelected(SearchSettingsActivity.this, getResources().getResourceEntryName(v.getId()), true);
		   } else {
			   HelperDB.getInstance().setSelectionSelected(SearchSettingsActivity.this, getResources().getResourceEntryName(v.getId()), false);
		   }
		} catch (ClassCastException e) {
		}
	}
		
	/**
	 * Sets every CheckBox among the direct children of the settings layout to the state of the
	 * clicked box and stores each state.
	 */
	public void onClickCheckAll(View v) {
		Log.i("Jonas", "SearchSettingsActivity:onClickCheckAll");
		Helper.getInstance().setPoisJson(null);
		Helper.getInstance().setSelectionUpdateFlag(true);
		try {
		   // check_all takes the clicked box's new state: ticking it selects every entry and
		   // unticking it deselects every entry.
		   boolean check_all = false;
		   if(((CheckBox)v).isChecked()) {
			   check_all = true;
		   } else {
			   check_all = false;
		   }
		   // Only direct children are visited; a box nested inside another layout is neither
		   // changed nor stored.
		   LinearLayout ll = (LinearLayout) findViewById(R.id.searchsettings_linearlayout);
		   int childcount = ll.getChildCount();
		   for (int i=0; i < childcount; i++) {
			   View view = ll.getChildAt(i);
			   try {
				   // The cast in the log line throws first for a child that is not a CheckBox, so
				   // that child is skipped before anything is changed.
				   Log.i("Jonas", "SearchSettingsActivity:onClickCheckAll - " + ((CheckBox)view).getText());
				   ((CheckBox)view).setChecked(check_all);
				   // setChecked does not fire the click listener, so onClick never runs for these
				   // boxes and the state must be written here explicitly.
				   HelperDB.getInstance().setSelectionSelected(SearchSettingsActivity.this, getResources().getResourceEntryName(view.getId()), check_all);
			   } catch (ClassCastException cce) {
			   }
		   }
		} catch (ClassCastException e) {
		}
	}

}

/*
 * Robolectric tests of the two ways to choose chains: SearchSettingsActivity's check boxes and
 * SelectionActivity's preference screen. Each test changes a choice through the UI, reads it back
 * from HelperDB and expects Helper's selection update flag to be raised. setUp lowers that flag
 * first.
 */
package de.alvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store filter, as a screen of check boxes and as a preference screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreFilterTest {

	@Before
	public void setUp() {
		Helper.getInstance().setSelectionUpdateFlag(false);
	}

	@Test
	public void boxesShowTheDbAndEachChangeIsSaved() {
		// A chain switched off in the DB before the screen opens must show unchecked while another
		// stays checked, so the boxes are read from the DB.
		HelperDB.getInstance().setSelectionSelected(RuntimeEnvironment.getApplication(), "lidl", false);
		SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
		CheckBox lidl = (CheckBox) settings.findViewById(R.id.lidl);
		assertFalse(lidl.isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.rewe)).isChecked());

		lidl.performClick();
		assertTrue(HelperDB.getInstance().getSelectionSelectedByName(settings, "lidl"));
		assertTrue(Helper.getInstance().isSelectionUpdateFlag());

		Helper.getInstance().setSelectionUpdateFlag(false);
		CheckBox all = (CheckBox) settings.findViewById(R.id.checkBox1);
		// setChecked(true) then performClick toggles checkBox1 off, which clears every box and
		// leaves "4242" stored. A second click checks all boxes again, so the selected ids equal
		// the full list.
		all.setChecked(true);
		all.performClick();
		assertFalse(lidl.isChecked());
		assertEquals("4242", HelperDB.getInstance().getSelectionSelectedIds(settings));
		assertTrue(Helper.getInstance().isSelectionUpdateFlag());
		all.performClick();
		assertTrue(((CheckBox) settings.findViewById(R.id.andere)).isChecked());
		assertEquals(HelperDB.getInstance().getAllSelectionIds(settings), HelperDB.getInstance().getSelectionSelectedIds(settings));
	}

	@Test
	public void selectionScreenListsTheStoresAndSavesAToggle() {
		SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		PreferenceScreen screen = (PreferenceScreen) selection.findPreference("psSupermarketSelection");
		// The screen holds 23 preferences, and key "8" starts checked.
		assertEquals(23, screen.getPreferenceCount());
		CheckBoxPreference lidl = (CheckBoxPreference) selection.findPreference("8");
		assertEquals("lidl", lidl.getTitle().toString());
		assertTrue(lidl.isChecked());

		ListView list = selection.getListView();
		int position = 0;
		// The position is found by identity because performItemClick at that position toggles the
		// preference as a tap would; the loop assumes the item is in the list.
		while (list.getAdapter().getItem(position) != lidl) {
			position++;
		}
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		assertFalse(lidl.isChecked());
		assertFalse(HelperDB.getInstance().getSelectionSelectedByName(selection, "lidl"));
		assertTrue(Helper.getInstance().isSelectionUpdateFlag());
	}
}

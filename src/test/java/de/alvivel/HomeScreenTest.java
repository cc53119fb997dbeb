/*
 * Robolectric tests of MainActivity's home screen. press sends a down and an up touch to an
 * ImageView and checks its alpha after each, and next reads what the activity started. The tests
 * follow each button to its screen, alert or market link. They also check that the vote button
 * follows a stored flag and that the map-around-me button only alerts when there is no network.
 */
package de.alvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen: each ImageView dims while pressed and acts when released. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// The controller is kept as well as the activity, because the vote test drives pause and
		// resume through it to rerun the resume-time check.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private void press(int id) {
		ImageView button = (ImageView) main.findViewById(id);
		// The buttons act on touch events rather than clicks: down must dim the image to half
		// alpha (128), and up must restore full alpha (255) before the action is checked.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(128, button.getImageAlpha());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(255, button.getImageAlpha());
	}

	/**
	 * Each call consumes the intent it returns and gives null when nothing was started, which the
	 * map-search and offline cases assert.
	 */
	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheirScreensAndListings() {
		press(R.id.mainMapSearchButton);
		// Map search starts nothing by itself and shows an alert. The main looper is idled after
		// its positive button so the posted click work has run before the market intent is read.
		assertNull(next());
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.mapsearch_onlypro), shadowOf(pro).getMessage());
		pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + main.getString(R.string.proversionlink), next().getDataString());

		press(R.id.mainOptionsButton);
		assertEquals(SearchSettingsActivity.class.getName(), next().getComponent().getClassName());
		press(R.id.mainHelpButton);
		assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());

		press(R.id.mainAddButton);
		Intent add = next();
		// The add flow is followed two screens deep, and on AddByAddressActivity the next button
		// is invisible before any search.
		AddActivity addActivity = Robolectric.buildActivity(AddActivity.class, add).setup().get();
		addActivity.findViewById(R.id.btn_add_by_address).performClick();
		Intent byAddress = shadowOf(addActivity).getNextStartedActivity();
		AddByAddressActivity addByAddress = Robolectric.buildActivity(AddByAddressActivity.class, byAddress).setup().get();
		assertEquals(View.INVISIBLE, addByAddress.findViewById(R.id.btn_add_addess_next).getVisibility());

		press(R.id.mainAdvertisingcampingfinder);
		assertEquals("market://details?id=com.alvivel.campingfinder", next().getDataString());
		press(R.id.mainAdvertisingButtonMore);
		assertEquals("market://search?q=pub:YouCorp", next().getDataString());
	}

	@Test
	public void voteButtonShowsOnlyWhenNotVotedAndItsClickStoresVoted() {
		View vote = main.findViewById(R.id.mainVoteButton);
		assertEquals(View.INVISIBLE, vote.getVisibility());

		// Visibility is set from key "2" on resume: "notvoted" shows the button. Pressing it
		// stores "voted", hides it at once and opens the market, and a later resume keeps it
		// hidden.
		HelperDB.getInstance().setInformation(main, "2", "notvoted");
		controller.pause().resume();
		assertEquals(View.VISIBLE, vote.getVisibility());

		press(R.id.mainVoteButton);
		assertEquals("voted", HelperDB.getInstance().getInformation(main, "2"));
		assertEquals(View.INVISIBLE, vote.getVisibility());
		assertEquals("market://details?id=de.alvivel", next().getDataString());
		controller.pause().resume();
		assertEquals(View.INVISIBLE, vote.getVisibility());
	}

	@Test
	public void mapAroundMeOfflineAlertsAndOpensNoMap() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat itself as offline, so no map starts and the
		// alert shows notOnline.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(R.id.mainMapGpsButton);
		assertNull(next());
		assertEquals(main.getString(R.string.notOnline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

/*
 * Robolectric tests of the screens that make network requests, run against a server on this
 * machine. setUp sends the app's AsyncTasks to a real thread pool and counts them. settle waits
 * until none is running and the main looper is idle, so every click or location fix is followed by
 * settle before results are read. The tests cover the search around a fix, adding a store by
 * address, votes and information in the context menu, reviews and the log upload. A shadow makes
 * the platform Geocoder return an empty list at once.
 */
package de.alvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The screens that talk to a server, run against the stand-in server (stubs/server, data in
 * stubs/server/data.txt) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTest.GeocoderFindingNothing.class)
public class ServerTest {
	/** The platform Geocoder finds nothing here either, but says so at once instead of after its timeout. */
	@Implements(Geocoder.class)
	public static class GeocoderFindingNothing {
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return new ArrayList<Address>();
		}
	}

	/**
	 * Static because settle is static and must see the same pool and counter that the executor
	 * from setUp uses.
	 */
	private static final ExecutorService background = Executors.newCachedThreadPool();
	/**
	 * Raised before execute rather than inside the task, so settle cannot see zero between
	 * hand-off and start.
	 */
	private static final AtomicInteger running = new AtomicInteger();
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each task is counted before it is queued, and the finally block lowers the count even
		// when the task throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		Helper.getInstance().setPoisJson(null);
		Helper.getInstance().safeUserLocation(null);
		Helper.getInstance().safePoiLocation(null);
		Helper.getInstance().setSelectionUpdateFlag(false);
	}

	/** Waits for the app's AsyncTasks and runs what they hand to the main looper, until both are done. */
	private static void settle() {
		// Polls at most 3000 times with 10 ms sleeps, about 30 s, and idles the looper each round.
		// Both conditions are checked together, because work a task posts to the looper runs only
		// when the looper is idled and could queue another task.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the app's requests did not end");
	}

	/**
	 * Builds a GPS fix, hands it to the shadow LocationManager and waits for the requests it
	 * triggers.
	 */
	private static void fix(Activity activity, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The app asks for a fix at most every 3 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		// The times are stamped after the clock moves, so the fix is current rather than older
		// than the clock.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
	}

	/**
	 * Keeps overlay order, and the tests read the first label as the nearest store.
	 */
	private static List<String> labels(MapView map) {
		List<String> labels = new ArrayList<String>();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof PoiTextOverlay) {
				labels.add(((PoiTextOverlay) overlay).name);
			}
		}
		return labels;
	}

	/**
	 * Uses isInstance, so subclasses count too; a duplicate overlay left by a restart shows as a
	 * count above 1.
	 */
	private static int count(MapView map, Class<?> type) {
		int n = 0;
		for (Overlay overlay : map.getOverlays()) {
			if (type.isInstance(overlay)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void locationFixesBringTheNearestStoresOfTheSelectedChains() {
		// One chain is switched off before the map opens, so its nearby store must not be listed.
		HelperDB.getInstance().setSelectionSelected(app, "edeka", false);
		ActivityController<MapGpsActivity> controller = Robolectric.buildActivity(MapGpsActivity.class).setup();
		MapGpsActivity gps = controller.get();
		MapView map = (MapView) gps.findViewById(R.id.mapGpsView);

		fix(gps, 52.5219, 13.4132);
		List<String> near = labels(map);
		assertEquals("REWE Alexanderplatz", near.get(0));
		assertTrue(near.contains("Lidl Karl-Liebknecht-Straße"));
		assertFalse(near.contains("EDEKA Hackescher Markt"));
		assertEquals(1, count(map, PoiItemizedOverlay.class));
		assertEquals(1, count(map, UserOverlay.class));
		assertEquals("notvoted", HelperDB.getInstance().getInformation(gps, "2"));

		// Back from another app, the same stores stand on the map once.
		controller.pause().stop().restart().resume();
		// Comparing the whole list after stop and restart checks that the stores were neither
		// reordered nor added twice.
		assertEquals(near, labels(map));
		assertEquals(1, count(map, PoiItemizedOverlay.class));

		// 1 km further is no new search, 9 km is.
		fix(gps, 52.5129, 13.4132);
		// 52.5219 to 52.5129 is 0.009 degrees of latitude, about 1 km, so the labels stay the
		// same; the next fix puts a different store first.
		assertEquals(near, labels(map));
		fix(gps, 52.4567, 13.3211);
		assertEquals("Penny Steglitz", labels(map).get(0));
	}

	@Test
	public void noStoreOfTheSelectedChainsAlerts() {
		Cursor selection = HelperDB.getInstance().getSelectionAll(app);
		// The do/while reads a row before it moves, so this relies on the cursor already sitting
		// on its first row; column 0 is the id that is deselected.
		do {
			HelperDB.getInstance().setSelectionSelected(app, selection.getInt(0), false);
		} while (selection.moveToNext());
		selection.close();
		MapGpsActivity gps = Robolectric.buildActivity(MapGpsActivity.class).setup().get();

		fix(gps, 52.5219, 13.4132);
		// With no chain selected the search finds nothing, so poi_not_found is shown and no labels
		// are drawn.
		assertEquals(gps.getString(R.string.poi_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, labels((MapView) gps.findViewById(R.id.mapGpsView)).size());
	}

	private static void search(AddByAddressActivity add, String address) {
		((EditText) add.findViewById(R.id.txtAddress)).setText(address);
		add.findViewById(R.id.btnSearch).performClick();
		settle();
	}

	/**
	 * Picks the chain's radio button, confirms the first dialog and returns the dialog shown after
	 * the server answers.
	 */
	private static AlertDialog confirmNewStore(Intent intent, int chain, String information) {
		AddInformationActivity info = Robolectric.buildActivity(AddInformationActivity.class, intent).setup().get();
		((RadioButton) info.findViewById(chain)).setChecked(true);
		((EditText) info.findViewById(R.id.add_txt_information)).setText(information);
		info.findViewById(R.id.btn_add_poi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aStoreIsAddedByItsAddressOnlyWhereNoneIs() {
		AddByAddressActivity add = Robolectric.buildActivity(AddByAddressActivity.class).setup().get();
		View next = add.findViewById(R.id.btn_add_addess_next);

		// The platform Geocoder finds nothing here, so Bing's answer places the address.
		search(add, "Alexanderplatz Berlin");
		// Where a store exists, the dialog is titled server_error_1062 and offers
		// edit_existing_location first, and next stays invisible.
		AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(add.getString(R.string.server_error_1062), shadowOf(exists).getTitle().toString());
		assertEquals(add.getString(R.string.edit_existing_location), shadowOf(exists).getItems()[0].toString());
		assertEquals(View.INVISIBLE, next.getVisibility());

		search(add, "Hauptbahnhof Berlin");
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		// The found position travels as decimal strings, e.g. "52.525084".
		assertEquals("52.525084", intent.getStringExtra("latitude"));
		assertEquals("13.369402", intent.getStringExtra("longitude"));

		AlertDialog success = confirmNewStore(intent, R.id.netto, "Netto Hauptbahnhof");
		assertEquals(add.getString(R.string.add_poi_success), shadowOf(success).getMessage());
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The success dialog's OK starts MainActivity and raises the selection update flag.
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Helper.getInstance().isSelectionUpdateFlag());

		search(add, "Hauptbahnhof Berlin");
		// The store just added now exists, so both a new search and a second add at the same
		// position are refused.
		assertEquals(add.getString(R.string.server_error_1062), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.INVISIBLE, next.getVisibility());
		AlertDialog again = confirmNewStore(intent, R.id.lidl, "Lidl");
		assertEquals(add.getString(R.string.server_error_1062), shadowOf(again).getMessage());

		GeoPoint before = add.suchOrt;
		search(add, "Nirgendwo 1");
		// An address that is not found leaves suchOrt as the same object.
		assertSame(before, add.suchOrt);

		// An ampersand in the address reaches Bing as typed, not as the query's end.
		search(add, "H&M Alexanderplatz Berlin");
		// getLatitudeE6 is in microdegrees, and this point differs from the earlier search only if
		// the whole typed address was used.
		assertEquals(52521918, add.suchOrt.getLatitudeE6());
	}

	/**
	 * Zero rating and counts mean that every count the menu later shows comes from the server.
	 */
	private static PoiContextMenuActivity contextMenu(String latitude, String longitude) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiContextMenuActivity.class)
				.putExtra("latitude", latitude).putExtra("longitude", longitude)
				.putExtra("rating", 0.0).putExtra("exists_yes", 0).putExtra("exists_no", 0);
		return Robolectric.buildActivity(PoiContextMenuActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void contextMenuVotesAndShowsTheServersInformation() {
		PoiContextMenuActivity menu = contextMenu("52.5155", "13.4545");

		menu.findViewById(R.id.btn_exists_yes).performClick();
		settle();
		// A yes vote sets the count, stores the vote for the coordinates and shows the yes row;
		// undo reverses all three.
		assertEquals("1", text(menu, R.id.user_say_yes));
		assertTrue(HelperDB.getInstance().getExistsValue(menu, "52.5155", "13.4545"));
		assertEquals(menu.getString(R.string.yes), text(menu, R.id.exists_your_choice));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_exists_selected_yes).getVisibility());

		menu.findViewById(R.id.btn_exists_undo).performClick();
		settle();
		assertEquals("0", text(menu, R.id.user_say_yes));
		assertFalse(HelperDB.getInstance().isExists(menu, "52.5155", "13.4545"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_exists_selected_no).getVisibility());

		menu.findViewById(R.id.poicontextmenu_information).performClick();
		settle();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The text fetched from the server goes unchanged into the extra and then into the
		// WebView.
		assertEquals("<b>Penny</b> Friedrichshain<br>Mo-Sa 7-21 Uhr", intent.getStringExtra("poiInformationJson"));
		InformationActivity information = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		WebView webView = (WebView) information.findViewById(R.id.webView);
		assertEquals(intent.getStringExtra("poiInformationJson"), shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void myReviewIsSentSavedAndListed() {
		PoiContextMenuActivity menu = contextMenu("52.4986", "13.4181");
		menu.findViewById(R.id.poicontextmenu_reviews).performClick();
		Intent reviewsIntent = shadowOf(menu).getNextStartedActivity();
		ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, reviewsIntent).setup().get();
		settle();
		assertEquals(0, ((LinearLayout) reviews.findViewById(R.id.review_reviews)).getChildCount());

		reviews.findViewById(R.id.review_rate).performClick();
		Intent rateIntent = shadowOf(reviews).getNextStartedActivity();
		MyReviewActivity rate = Robolectric.buildActivity(MyReviewActivity.class, rateIntent).setup().get();
		rate.findViewById(R.id.myreview_ok).performClick();
		settle();
		// OK without a rating shows please_rate and keeps the screen open.
		assertEquals(rate.getString(R.string.please_rate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(rate.isFinishing());

		((RatingBar) rate.findViewById(R.id.myreview_ratingbar)).setRating(4);
		((EditText) rate.findViewById(R.id.myreview_title)).setText("Gut sortiert");
		((EditText) rate.findViewById(R.id.myreview_comment)).setText("Viel frisches Obst");
		rate.findViewById(R.id.myreview_ok).performClick();
		settle();
		// A rated review finishes with result code 10 and stores the rating locally.
		assertEquals(10, shadowOf(rate).getResultCode());
		assertTrue(rate.isFinishing());
		assertEquals(4, HelperDB.getInstance().getReviewRating(rate, "52.4986", "13.4181"));

		// Reopened with the same intent, the screen fills itself from the stored review.
		MyReviewActivity again = Robolectric.buildActivity(MyReviewActivity.class, rateIntent).setup().get();
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.myreview_ratingbar)).getRating(), 0.01);
		assertEquals("Viel frisches Obst", text(again, R.id.myreview_comment));

		ReviewActivity listed = Robolectric.buildActivity(ReviewActivity.class, reviewsIntent).setup().get();
		settle();
		LinearLayout list = (LinearLayout) listed.findViewById(R.id.review_reviews);
		// In the list, the title is the second child and the rating bar is the third, with 4
		// stars.
		assertEquals("Gut sortiert", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(4, ((RatingBar) list.getChildAt(2)).getNumStars());
	}

	@Test
	public void loggerSendsWhatGetLogFormats() throws Exception {
		Logger logger = Logger.getInstance();
		// Each logger call adds an XML fragment that getLog returns.
		logger.addClick("mainMapGpsButton", "true");
		logger.addException("java.lang.IllegalStateException");
		logger.startServerRequest();
		logger.stopServerRequest("get_pois");
		String log = logger.getLog();
		assertTrue(log.contains("<function>mainMapGpsButton</function><online>true</online>"));
		assertTrue(log.contains("<message>java.lang.IllegalStateException</message>"));
		assertTrue(log.contains("<note>get_pois</note>"));

		logger.sendLog(app);
		settle();
		// The upload runs as a task, so settle must finish first; the server's stored log for this
		// package must contain the whole text.
		String kept = GetData.get("http://www.logger-host.example/logger/logger.php?appname=" + app.getPackageName());
		assertTrue(kept.contains(log));
	}
}

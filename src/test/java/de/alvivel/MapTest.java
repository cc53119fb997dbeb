/*
 * Robolectric tests of the map-around-me screen and of the context menu a store marker opens.
 * setUp resets the shared Helper state before it builds MainActivity. openMapAroundMe presses the
 * GPS button and builds the MapGpsActivity that was started. The tests check the provider hint, or
 * they seed stores, tap one marker and read the menu it opens.
 */
package de.alvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Map around me, and the context menu that a tap on a store marker opens. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private MainActivity main;

	@Before
	public void setUp() {
		// Helper is a singleton that outlives each test, so stores, locations and the update flag
		// are cleared; otherwise an earlier test's data would reach the map.
		Helper.getInstance().setPoisJson(null);
		Helper.getInstance().safeUserLocation(null);
		Helper.getInstance().safePoiLocation(null);
		Helper.getInstance().setSelectionUpdateFlag(false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private MapGpsActivity openMapAroundMe() {
		ImageView button = (ImageView) main.findViewById(R.id.mainMapGpsButton);
		// Raw down and up events are sent because the home buttons act on touch release, not on
		// performClick.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MapGpsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MapGpsActivity.class, intent).setup().get();
	}

	@Test
	public void onlineMapOpensWithItsMapAndProviderHint() {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and the network provider on, the hint is no_gps, and with no fix yet the
		// position line is mapPositionNotFound.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MapGpsActivity gps = openMapAroundMe();
		assertTrue(gps.findViewById(R.id.mapGpsView) instanceof MapView);
		assertEquals(gps.getString(R.string.no_gps), ((TextView) gps.findViewById(R.id.tv_provider_info)).getText().toString());
		assertEquals(gps.getString(R.string.mapPositionNotFound), ((TextView) gps.findViewById(R.id.positionTextView)).getText().toString());
	}

	@Test
	public void tapOnAStoreMarkerOpensItsContextMenu() {
		// Stores are seeded as JSON before the map opens; only the first has counts and a rating
		// (e1=3 yes, e0=1 no, r=4.0), so it is the one tapped.
		Helper.getInstance().setPoisJson("[{\"latitude\":\"52.52\",\"longitude\":\"13.405\",\"titel\":\"Lidl\",\"e1\":3,\"e0\":1,\"r\":4.0},"
				+ "{\"latitude\":\"52.6\",\"longitude\":\"13.5\",\"titel\":\"Rewe\"}]");
		MapGpsActivity gps = openMapAroundMe();
		MapView map = (MapView) gps.findViewById(R.id.mapGpsView);
		// GeoPoint takes whole microdegrees, so 52.52 and 13.405 become 52520000 and 13405000;
		// centring on it keeps the marker in view.
		GeoPoint store = new GeoPoint(52520000, 13405000);
		map.getController().animateTo(store);
		// toPixels with null returns a new Point, and 3 pixels above it lies inside the marker,
		// whose bottom centre boundCenterBottom puts at the point.
		Point p = map.getProjection().toPixels(store, null);
		// The marker stands above its point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));

		Intent intent = shadowOf(gps).getNextStartedActivity();
		assertEquals(PoiContextMenuActivity.class.getName(), intent.getComponent().getClassName());
		PoiContextMenuActivity menu = Robolectric.buildActivity(PoiContextMenuActivity.class, intent).setup().get();
		// 3 yes votes take the plural label and 1 no vote the singular; the non-zero rating hides
		// the no-rating view, and ll_exists_selected_no is visible.
		assertEquals("3", ((TextView) menu.findViewById(R.id.user_say_yes)).getText().toString());
		assertEquals("1", ((TextView) menu.findViewById(R.id.user_say_no)).getText().toString());
		assertEquals(menu.getString(R.string.user_say_no_singular), ((TextView) menu.findViewById(R.id.user_say_no_label)).getText().toString());
		assertEquals(menu.getString(R.string.user_say_yes_plural), ((TextView) menu.findViewById(R.id.user_say_yes_label)).getText().toString());
		assertEquals(4.0f, ((RatingBar) menu.findViewById(R.id.poi_context_menu_rating_bar)).getRating(), 0.01);
		assertEquals(View.GONE, menu.findViewById(R.id.poi_context_menu_no_rating).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_exists_selected_no).getVisibility());

		menu.findViewById(R.id.poicontextmenu_route).performClick();
		// The route URL's daddr is the latitude and longitude strings joined by a comma.
		assertEquals("http://maps.google.com/maps?daddr=52.52,13.405", shadowOf(menu).getNextStartedActivity().getDataString());
	}
}

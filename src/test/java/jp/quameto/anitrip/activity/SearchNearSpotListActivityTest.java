/*
 * Tests the near-spots list that home's button opens, with a backend and a signed-in user for each
 * test. The device's position comes from SpotScreens.deviceAt, set before the screen opens and
 * again while it is open. The expected list is fetched straight from spotnow with the same point
 * and a 1500 m radius, and the screen must match its names in order with non-decreasing distances.
 * Further checks: location updates stop once a list is loaded, a facility-only area shows the
 * no-near-spot text with Retry, and denied permission shows a toast and closes the screen.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import marker.SpotListItem;

/** J13: the spots near the device, nearest first; a spot opens its map. */
@RunWith(RobolectricTestRunner.class)
public class SearchNearSpotListActivityTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Home's "spots near me" button. */
    private static SearchNearSpotListActivity openNearSpots() {
        // The launched home screen is the top screen, so the cast holds.
        TopActivity top = (TopActivity) AppDriver.start();
        AppDriver.click(top, R.id.searchNearSpotButtonLayout);
        return AppDriver.follow(top, SearchNearSpotListActivity.class);
    }

    @Test
    public void listsTheNearSpotsByDistanceAndASpotOpensItsMap() throws Exception {
        // Far from every spot first, where the GPS's next fix ends the updates; after moving,
        // Retry lists the spots near the new fix.
        SpotScreens.deviceAt(35.0, 137.0);
        SearchNearSpotListActivity near = openNearSpots();
        AppDriver.waitForText(near, near.getString(R.string.toast_no_near_spot));
        SpotScreens.deviceAt(35.0, 137.0);
        // The move to a point by the spots, whose fix Retry then uses.
        SpotScreens.deviceAt(35.3195, 139.5470);
        AppDriver.click(near, R.id.retryButton);

        // The same point and radius the screen is expected to query; the server's order is taken
        // as the expected order.
        JSONArray spots = SpotScreens.get(server, "spotnow?latitude=35.3195&longitude=139.547&radius=1500&lng_type=1")
                .getJSONObject("data").getJSONArray("spots");
        ListView list = near.findViewById(R.id.listView);
        // The list fills asynchronously, so the test waits until its count matches the server's.
        AppDriver.waitFor("near spots", () -> list.getAdapter() != null && list.getAdapter().getCount() == spots.length());
        // Starting at -1 lets the first distance (0 or more) pass; each one after must be at least
        // the one before, for example 120 then 340.
        int last = -1;
        for (int i = 0; i < spots.length(); i++) {
            SpotListItem item = (SpotListItem) list.getAdapter().getItem(i);
            assertEquals(spots.getJSONObject(i).getString("name"), item.getSpot().getName());
            assertTrue(item.getDistance() >= last);
            last = item.getDistance();
        }
        // a later fix leaves the list as it is: the updates ended with the fix it was loaded for
        SpotScreens.deviceAt(35.0, 137.0);
        assertEquals(spots.length(), list.getAdapter().getCount());
        // No location listener is left registered on the manager.
        assertTrue(shadowOf(near.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());

        SpotScreens.tapRow(list, 0);
        Intent map = shadowOf(near).getNextStartedActivity();
        assertEquals(MeguriActivity.class.getName(), map.getComponent().getClassName());
        // A missing extra would read as 0, which fails against the first spot's real tag id.
        assertEquals(spots.getJSONObject(0).getJSONObject("tag").getInt("id"), map.getIntExtra("TAG_ID_DATA", 0));
    }

    @Test
    public void withOnlyAFacilityNearTheListSaysNoNearSpotWithRetry() throws Exception {
        // Within the radius here is only 旧校舎, a facility that is no check-in target.
        JSONArray spots = SpotScreens.get(server, "spotnow?latitude=35.025&longitude=135.875&radius=1500&lng_type=1")
                .getJSONObject("data").getJSONArray("spots");
        // There is exactly one spot, and its type 2 is the facility, so the screen has nothing to
        // list.
        assertEquals(1, spots.length());
        assertEquals(2, spots.getJSONObject(0).getInt("type"));
        SpotScreens.deviceAt(35.025, 135.875);
        SearchNearSpotListActivity near = openNearSpots();
        AppDriver.waitForText(near, near.getString(R.string.toast_no_near_spot));
        assertEquals(View.VISIBLE, near.findViewById(R.id.retryButton).getVisibility());
    }

    @Test
    public void withoutLocationPermissionTheListCloses() {
        SearchNearSpotListActivity near = openNearSpots();
        ShadowActivity.PermissionsRequest request = shadowOf(near).getLastRequestedPermission();
        // Every permission the screen asked for is answered DENIED.
        near.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Idling lets the toast and the finish run before they are checked.
        AppDriver.idle();
        assertEquals(near.getString(R.string.toast_no_gps_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(near.isFinishing());
    }
}

/*
 * Robolectric tests for MeguriActivity, the pilgrimage map. Before each test a BackendServer is
 * started and the user signed in, and the server is stopped afterwards. Expected values are read
 * from the same server the map loads from, so the tests follow its data rather than fixed numbers.
 * One test checks the scene list and pins against a title's spots and the stamp-rally progress
 * text against its event counts. Another feeds location fixes while the location service runs and
 * checks one vibration, the shown spot and the near-spot count. The last opens the map from a
 * tour-plan link, checks a title without events, and checks an intent with no extras.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.model.Spot;
import app.util.UrlRouter;
import app.util3.SceneProgressUtils;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.service.LocationForegroundService;

/** J11 the pilgrimage map, J14 the near-spot alert on it. */
// The map draws its pins from the downloaded images, which needs the real graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MeguriActivityTest {
    /**
     * A new server is assigned in startServer before every test.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        // setMediaDurationForTest is a static setter, so the 1000 ms set in the location test
        // would carry into later tests; this puts it back to 30000 ms.
        SimpleExoPlayer.setMediaDurationForTest(30_000);
        server.stop();
    }

    @Test
    public void mapShowsTheSpotsAsPinsAndInTheSceneListWithTheStampProgress() throws Exception {
        // The position is set before the launch, so it is already in place when the activity
        // starts.
        SpotScreens.deviceAt(35.3195, 139.5470);
        // The map for title 1, matching the Tag_id=1 used by the spotnow query below.
        MeguriActivity map = AppDriver.launch(MeguriActivity.class, SpotScreens.mapIntent(server, 1, "海辺の坂の町で過ごす、ひと夏の物語。"));

        // The expected spots are the server's spotnow response for Tag_id=1 in language 1.
        JSONArray spots = SpotScreens.get(server, "spotnow?Tag_id=1&lng_type=1").getJSONObject("data").getJSONArray("spots");
        ListView list = SpotScreens.sceneList(map);
        // Both count and order must match: adapter entry i carries the name of spot i.
        assertEquals(spots.length(), list.getAdapter().getCount());
        for (int i = 0; i < spots.length(); i++) {
            assertEquals(spots.getJSONObject(i).getString("name"), ((Spot) list.getAdapter().getItem(i)).getName());
        }
        // The check is >= rather than ==, which leaves room for pins beyond the spots.
        assertTrue(SpotScreens.pins(map).size() >= spots.length());

        // The first event of title 1 with type=1 supplies the counts the progress text is built
        // from.
        JSONObject rally = SpotScreens.get(server, "event?Tag_id=1&type=1&lng_type=1").getJSONArray("data").getJSONObject(0);
        TextView progress = map.findViewById(R.id.meguriProgressTextView);
        // formatCount is given the event's total spot count and its checked-in count, and its
        // string must equal the view's text exactly.
        assertEquals(SceneProgressUtils.formatCount(map.getResources(), rally.getInt("event_spot_num"),
                rally.getInt("checkin_spot_num")), progress.getText().toString());

        ((View) progress.getParent()).performClick();
        // The click goes to the progress text's parent row, and the rally's title must then appear
        // somewhere on screen.
        AppDriver.waitForText(map, rally.getString("title"));
    }

    @Test
    public void aLocationNearAnUncheckedSpotRingsOnceWhileTheServiceRuns() {
        // A 1 s voice ends inside the 3 s idled below, so the ring finishes before the assertions.
        SimpleExoPlayer.setMediaDurationForTest(1000);
        // GPS is turned on before the build, so the activity can start the location service.
        SpotScreens.gpsOn();
        // A controller is kept, rather than a launched activity, so the test can pause the
        // activity at the end.
        ActivityController<MeguriActivity> controller = Robolectric.buildActivity(MeguriActivity.class,
                SpotScreens.mapIntent(server, 2, "湖のほとりの高校、写真部の一年。")).setup();
        MeguriActivity map = controller.get();
        // Runs queued main-thread work so the service start has been requested before it is read.
        AppDriver.idle();
        // getNextStartedService hands back the oldest started service not yet read; it must be
        // LocationForegroundService.
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(LocationForegroundService.class.getName(), service.getComponent().getClassName());
        // The return value is not used; the call comes before the location fixes.
        SpotScreens.sceneList(map);

        // About 330 m north of the pier: inside its notification radius.
        Vibrator vibrator = AppDriver.app().getSystemService(Vibrator.class);
        // This fix is at latitude 35.0130; the later one at 35.0110 lies 0.002° further south,
        // about 220 m.
        SpotScreens.deviceAt(35.0130, 135.8600);
        // The ring vibrates once and plays the voice (1 s here); its end shows the spot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A pattern of {250, 250} is 250 ms of delay, then 250 ms of vibration: one ring.
        assertArrayEquals(new long[] {250, 250}, shadowOf(vibrator).getPattern());
        assertEquals("湖畔の桟橋", ((TextView) map.findViewById(R.id.spotTitleTextView)).getText().toString());

        // A second fix, inside the pier's check-in radius: it arrives (the pier counts as near), and no second ring.
        ShadowVibrator.reset();
        TextView near = map.findViewById(R.id.textViewNearGpsSpots);
        // After the first fix the near count is still 0, even though that fix was inside the
        // notification radius.
        assertEquals(map.getString(R.string.textview_meguri_near_gps_spot, 0), near.getText().toString());
        SpotScreens.deviceAt(35.0110, 135.8600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The fix inside the check-in radius raises the near count from 0 to 1.
        assertEquals(map.getString(R.string.textview_meguri_near_gps_spot, 1), near.getText().toString());
        // Null means nothing vibrated after the reset, so the pier rang only once.
        assertNull(shadowOf(vibrator).getPattern());

        // Pausing the activity must stop the location service it started.
        controller.pause();
        Intent stopped = shadowOf(AppDriver.app()).getNextStoppedService();
        assertNotNull(stopped);
    }

    @Test
    public void aTourLinkShowsThePlansSpotsAndAMapWithoutTitleOrPlanCloses() throws Exception {
        SpotScreens.gpsOn();
        // UrlRouter turns the map link, with its tour plan id and date, into the intent that
        // launches MeguriActivity.
        Intent tour = UrlRouter.createIntent(AppDriver.app(),
                Uri.parse("butaimeguri://app.example/view/map?TourPlan_id=1&tourdate=20261216"), null);
        MeguriActivity map = AppDriver.launch(MeguriActivity.class, tour);
        // These are the expected spots for that plan and date, in the order the list must show
        // them.
        JSONArray spots = SpotScreens.get(server, "spotnow?TourPlan_id=1&tourdate=20261216&lng_type=1")
                .getJSONObject("data").getJSONArray("spots");
        ListView list = SpotScreens.sceneList(map);
        assertEquals(spots.length(), list.getAdapter().getCount());
        for (int i = 0; i < spots.length(); i++) {
            assertEquals(spots.getJSONObject(i).getString("name"), ((Spot) list.getAdapter().getItem(i)).getName());
        }

        // A title without a stamp rally: the progress menu only tells so.
        MeguriActivity lake = AppDriver.launch(MeguriActivity.class,
                SpotScreens.mapIntent(server, 2, "湖のほとりの高校、写真部の一年。"));
        ((View) lake.findViewById(R.id.meguriProgressTextView).getParent()).performClick();
        // getTextOfLatestToast can be null before any toast appears; String.valueOf turns that
        // into "null", so the equals call never throws while waiting.
        AppDriver.waitFor("no events toast", () -> lake.getString(R.string.toast_meguri_no_events)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // A link with neither title nor plan has nothing to show.
        MeguriActivity empty = Robolectric.buildActivity(MeguriActivity.class,
                new Intent(AppDriver.app(), MeguriActivity.class)).create().get();
        // Only create() is run, so isFinishing being true means the activity called finish()
        // during onCreate.
        assertTrue(empty.isFinishing());
    }
}

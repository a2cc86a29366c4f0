/*
 * Drives the spot page end to end under Robolectric, against a backend that is started and signed
 * into before each test and stopped after it. Each test reaches the page the way a user does,
 * through openSpot: the title page's map button, two GPS fixes, then a tap on the spot's row in
 * the map's scene list. A check-in is judged in three places: the result dialogs the page shows,
 * the spot's checkin count read straight from spotnow, and the result the page returns. The map is
 * kept in a field so that the first test can hand the page's result back to it.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.Spot;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J12: the spot page and its check-ins. */
// The map draws its pins from the downloaded images, which needs the real graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SceneDetailActivityTest {
    /**
     * openSpot taps the row with this name and pierOnServer finds the spot by it, so it has to
     * match the backend's pier exactly.
     */
    private static final String PIER = "湖畔の桟橋";

    private BackendServer server;
    /**
     * Set on each openSpot call, so it holds the map of the last spot opened.
     */
    private MeguriActivity map;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A spot's page, opened from the scene list of its title's map with the device at the position. */
    private SceneDetailActivity openSpot(int tagId, String description, String name, double latitude, double longitude) {
        // The first fix is reported before the map launches, so the map starts with a position.
        SpotScreens.deviceAt(latitude, longitude);
        map = AppDriver.launch(MeguriActivity.class, SpotScreens.mapIntent(server, tagId, description));
        ListView list = SpotScreens.sceneList(map);
        // The GPS's next fix reaches the scene list, which was made after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SpotScreens.deviceAt(latitude, longitude);
        // Every row whose spot has this name is tapped; if none matches, no row is tapped at all.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Spot) list.getAdapter().getItem(i)).getName())) {
                SpotScreens.tapRow(list, i);
            }
        }
        SceneDetailActivity detail = AppDriver.follow(map, SceneDetailActivity.class);
        // Waiting for the name means the page has loaded the spot before callers look at its
        // buttons.
        AppDriver.waitForText(detail, name);
        return detail;
    }

    private SceneDetailActivity openPier(double latitude, double longitude) {
        // The description is the text mapIntent waits for on title 2's page before it presses the
        // map button.
        return openSpot(2, "湖のほとりの高校、写真部の一年。", PIER, latitude, longitude);
    }

    private JSONObject pierOnServer() throws Exception {
        // The pier's record from spotnow for title 2; if it is absent the test fails with "no
        // pier" instead of getting null.
        JSONArray spots = SpotScreens.get(server, "spotnow?Tag_id=2&lng_type=1").getJSONObject("data").getJSONArray("spots");
        for (int i = 0; i < spots.length(); i++) {
            if (PIER.equals(spots.getJSONObject(i).getString("name"))) {
                return spots.getJSONObject(i);
            }
        }
        throw new AssertionError("no pier");
    }

    private static Button voiceButton(Activity detail) {
        LinearLayout voices = (LinearLayout) AppDriver.find(detail, R.id.notificationButtonsLinearLayout);
        return (Button) voices.getChildAt(0);
    }

    /** One result dialog a group (event results, presents); the last one's close ends the page. */
    private static List<String> closeResults(SceneDetailActivity detail) {
        List<String> shown = new ArrayList<>();
        // The loop stops once the page is finishing, which happens on the last close, and after
        // five dialogs at most. Each dialog's texts are gathered before its close, so the list
        // holds every group in turn.
        for (int i = 0; i < 5 && !detail.isFinishing(); i++) {
            AppDriver.waitFor("result dialog", () -> AppDriver.find(detail, R.id.closeButton) != null);
            shown.addAll(AppDriver.visibleTexts(detail));
            AppDriver.click(detail, R.id.closeButton);
        }
        return shown;
    }

    @Test
    public void aGpsCheckInAtTheSpotSucceedsAndUpdatesIt() throws Exception {
        // The pier starts with no check-ins, so the 1 read later comes from this test alone.
        assertEquals(0, pierOnServer().getInt("checkin"));
        // This point is within the pier's radius and its voice's radius; the far test uses
        // 35.0200, 135.8600.
        SceneDetailActivity detail = openPier(35.0101, 135.8601);
        assertTrue(voiceButton(detail).isEnabled());

        AppDriver.click(detail, R.id.checkInPhotoButton);
        AppDriver.waitFor("camera", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SeichiNowCameraActivity.class.getName());
        });
        // Takes the camera intent off the queue, so it is not later mistaken for something the
        // check-in started.
        shadowOf(detail).getNextStartedActivity();

        AppDriver.click(detail, R.id.checkInButton);
        List<String> shown = closeResults(detail);
        assertTrue(shown.toString(), shown.contains("湖畔の壁紙"));
        assertTrue(detail.isFinishing());
        assertEquals(1, pierOnServer().getInt("checkin"));

        ShadowActivity shadow = shadowOf(detail);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned Spot already carries the new count, so the caller gets it without
        // reloading.
        Spot checked = (Spot) shadow.getResultIntent().getSerializableExtra("SPOT_DATA");
        assertEquals(Integer.valueOf(1), checked.getCheckin());

        // The result reaches the map, whose near panel stops counting the spot.
        TextView near = map.findViewById(R.id.textViewNearGpsSpots);
        assertEquals(map.getString(R.string.textview_meguri_near_gps_spot, 1), near.getText().toString());
        // The result is delivered as the answer to the page's own intent, which takes the near
        // panel from 1 to 0.
        shadowOf(map).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(map.getString(R.string.textview_meguri_near_gps_spot, 0), near.getText().toString());
    }

    @Test
    public void aPhotoPostedAtTheSpotChecksItIn() throws Exception {
        // Camera permission is granted here, and the photo button is then expected to start the
        // camera for a result.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.CAMERA);
        SceneDetailActivity detail = openPier(35.0101, 135.8601);
        AppDriver.click(detail, R.id.checkInPhotoButton);
        AppDriver.waitFor("camera", () -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        // Kept, because the answer on the detail page has to name the request it answers.
        Intent toCamera = shadowOf(detail).getNextStartedActivityForResult().intent;
        SeichiNowCameraActivity camera = AppDriver.launch(SeichiNowCameraActivity.class, toCamera);
        SeichiNowPostActivity post = PostsTest.takePhoto(camera);
        AppDriver.click(post, R.id.postSubmitButtonLayout);
        AppDriver.waitFor("post sent", post::isFinishing);
        // Results pass back along the chain: the post's result answers the camera's request, then
        // the camera's result answers the page's.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(post).getResultIntent());

        shadowOf(detail).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertTrue(closeResults(detail).contains("湖畔の壁紙"));
        assertEquals(1, pierOnServer().getInt("checkin"));
    }

    @Test
    public void farFromTheSpotTheCheckInIsRefusedAndTheOtherWaysOpenTheirScreens() throws Exception {
        // About 1.1 km north of the pier: outside its radius and its voice's.
        SceneDetailActivity detail = openPier(35.0200, 135.8600);
        // Out of range, the voice button is off.
        assertFalse(voiceButton(detail).isEnabled());
        // The pier has no links, so no links header.
        assertFalse(AppDriver.visibleTexts(detail).contains(detail.getString(R.string.label_links)));

        AppDriver.click(detail, R.id.checkInButton);
        AppDriver.waitForText(detail, detail.getString(R.string.alert_checkin_notcheckable));
        // The refused check-in leaves the server's count at 0.
        assertEquals(0, pierOnServer().getInt("checkin"));

        // A QR spot's page offers the code reader.
        SceneDetailActivity bookstore = openSpot(1, "海辺の坂の町で過ごす、ひと夏の物語。", "商店街の書店", 35.3185, 139.5450);
        AppDriver.click(bookstore, R.id.checkinQRButton);
        // The QR reader is only checked as the intent that was started; it is not launched.
        Intent qr = shadowOf(bookstore).getNextStartedActivity();
        assertNotNull(qr);
        assertEquals(QrCodeReaderActivity.class.getName(), qr.getComponent().getClassName());
    }
}

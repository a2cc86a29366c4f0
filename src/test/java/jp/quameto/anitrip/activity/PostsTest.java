/*
 * Robolectric tests for the flow from camera to post: SeichiNowCameraActivity takes a photo
 * through Robolectric's shadow camera, SeichiNowPostActivity sends it, and SeichiNowGridActivity
 * lists posts. Before each test a server is started, the user signed in and the camera permission
 * granted. The main test turns on saving photos in settings and waits for home to store AR items
 * and titles. It then picks an AR frame, checks the extras handed to the post screen, and posts
 * with a comment and a tag. Finally it returns the post's result to the camera and finds the post
 * in the grid and through a direct GET. The other two cover a refused camera permission and a
 * cancelled post. Results between activities are passed by hand with shadow calls, since no second
 * activity is started automatically.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import app.download.DownloadStore;
import app.download.RealmStoreFactory;
import app.user.CookieSessionManager;
import backend.BackendServer;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.userpage.AppSettingActivity;
import jp.quameto.anitrip.fragment.SeichiNowCameraFragment;

/** J15: a photo from the camera screen is posted and shows in the grid. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
        // Granted for every test; the refusal test denies it again itself.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void photoFromCameraIsPostedAndShowsInGrid() {
        // One click on this settings button turns on saving photos to pictures, which the pictures
        // count of 1 below depends on.
        AppDriver.click(AppDriver.launch(AppSettingActivity.class), R.id.settingSavePhotoLocationButton);
        // External storage is marked as mounted before the photo is taken.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        // Latitude 35.32 is the value later expected in the post's gps_latitude extra.
        SpotScreens.deviceAt(35.32, 139.548);
        Activity top = AppDriver.start();
        // home has stored the user's AR items and the titles
        AppDriver.waitFor("AR items and titles", () -> {
            // Each poll opens a store and closes it through try-with-resources; both stored items
            // and stored requests must be non-empty.
            try (DownloadStore store = new RealmStoreFactory(ButaimeguriApplication.getRealm()).create(top)) {
                return !store.loadAll().getItems().isEmpty() && !store.loadRequests().getItems().isEmpty();
            }
        });
        AppDriver.click(top, R.id.toolboxCameraButton);
        SeichiNowCameraActivity camera = AppDriver.follow(top, SeichiNowCameraActivity.class);

        // change AR: the panel lists the user's AR frame (recently used first); tapping it uses it
        AppDriver.click(camera, R.id.button_ar_change);
        RecyclerView titles = camera.findViewById(R.id.myArTitleRecyclerView);
        RecyclerView ars = camera.findViewById(R.id.myArRecyclerView);
        // The signed-in user's data gives two title rows and one AR row.
        assertEquals(2, titles.getAdapter().getItemCount());
        assertEquals(1, ars.getAdapter().getItemCount());
        // The AR rows react to a touch gesture, so a plain performClick would not select one.
        tapRow(ars, 0);
        // The AR button turning visible shows that the frame is in use.
        AppDriver.waitFor("the frame", () -> camera.findViewById(R.id.button_ar).getVisibility() == View.VISIBLE);
        SeichiNowPostActivity post = takePhoto(camera);
        // the device's fix and the chosen frame go to the post
        assertEquals(35.32, post.getIntent().getDoubleExtra("gps_latitude", 0), 1e-6);
        // Item id 1001 and title id 1 arrive as Serializable lists of Long, so they are compared
        // as List<Long>.
        assertEquals(Arrays.asList(1001L), post.getIntent().getSerializableExtra("used_my_ar_item_ids"));
        assertEquals(Arrays.asList(1L), post.getIntent().getSerializableExtra("used_my_ar_title_ids"));
        // save_photo_location is on: the photo is kept in the device's pictures too
        assertEquals(1, pictures(camera));

        AppDriver.type(post, R.id.postCommentEditText, "改札前で一枚");
        // The tag name "海" is later looked for as a name in the posted action's JSON.
        tap(post, "海");
        AppDriver.click(post, R.id.postSubmitButtonLayout);
        // The post screen finishing is the sign that the send has completed.
        AppDriver.waitFor("post sent", post::isFinishing);
        Intent result = shadowOf(post).getResultIntent();
        // The default is 0, so a positive id shows the result carries the new action's id.
        int actionId = result.getIntExtra("key_action_id", 0);
        assertTrue(actionId > 0);

        // Feeds the post's result to the camera as the answer to the activity it started for a
        // result.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(camera.isFinishing());
        // The camera passes the same id on under a different key, ACTION_ID.
        assertEquals(actionId, shadowOf(camera).getResultIntent().getIntExtra("ACTION_ID", 0));

        AppDriver.waitForText(grid(), "改札前で一枚");
        // The raw JSON only has to contain the tag name and item 1001, the AR frame chosen
        // earlier.
        String posted = apiGet("action/" + actionId + "?lng_type=2");
        assertTrue(posted.contains("\"name\":\"海\"") && posted.contains("\"Item_id\":[1001]"));
    }

    @Test
    public void cameraRefusedShowsTheMessageAndOpensNothing() {
        // Overrides the grant given in startServer, for this test only.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        SeichiNowCameraActivity camera = AppDriver.launch(SeichiNowCameraActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric records the permission request but does not answer it, so the denial is
        // delivered by hand.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        AppDriver.waitForText(camera, camera.getString(R.string.dialog_message_alert_seichinow_camera_camera_disable));
        // The fragment's camera field stays null: no camera was opened.
        assertEquals(null, ((SeichiNowCameraFragment) camera.getSupportFragmentManager().findFragmentById(R.id.frame_camera)).camera);
        // The dialog's positive button finishes the camera screen.
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void postWithoutLocationCanBeCancelledAndBackKeepsCamera() {
        // No device position is set here, so the post has no location; submitting shows a dialog
        // whose negative button cancels.
        SeichiNowCameraActivity camera = AppDriver.launch(SeichiNowCameraActivity.class);
        SeichiNowPostActivity post = takePhoto(camera);
        AppDriver.type(post, R.id.postCommentEditText, "送らない一枚");
        AppDriver.click(post, R.id.postSubmitButtonLayout);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(post.isFinishing());

        // Back from the post screen returns 2, which keeps the camera open.
        post.onBackPressed();
        // onBackPressed sets 2 as the post screen's result code.
        assertEquals(2, shadowOf(post).getResultCode());
        // An empty intent is passed back, since code 2 carries no data.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, 2, new Intent());
        assertFalse(camera.isFinishing());
        // The save-photo setting is not turned on in this test, and no picture is stored.
        assertEquals(0, pictures(camera));
        // The grid must load with posts, but none of them may contain the cancelled comment.
        assertTrue(AppDriver.visibleTexts(grid()).stream().noneMatch(t -> t.contains("送らない一枚")));
    }

    /** Shutter, focus and picture through Robolectric's camera; returns the post screen. */
    static SeichiNowPostActivity takePhoto(SeichiNowCameraActivity camera) {
        // The shutter starts an autofocus, whose callback the shadow camera only runs when told.
        AppDriver.click(camera, R.id.button_shutter);
        Camera device = ((SeichiNowCameraFragment) camera.getSupportFragmentManager()
                .findFragmentById(R.id.frame_camera)).camera;
        // Reports a successful focus to the callback the fragment registered.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        AppDriver.idle();
        // peek rather than get, so the intent stays queued for the caller's later
        // getNextStartedActivityForResult.
        Intent next = shadowOf(camera).peekNextStartedActivityForResult().intent;
        // Robolectric does not start the post screen itself, so it is launched from that intent.
        return AppDriver.launch(SeichiNowPostActivity.class, next);
    }

    /** The photos in the device's pictures. */
    private static int pictures(Activity activity) {
        // Only the _ID column is queried; try-with-resources closes the cursor.
        try (android.database.Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            return rows.getCount();
        }
    }

    /** Taps a row of a list that takes its taps from a gesture detector (the AR panel's). */
    private static void tapRow(RecyclerView list, int position) {
        // Without measure and layout the rows have no positions and findViewByPosition returns
        // null; 1080×400 gives them bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the row's centre: for example, a row spanning 0 to 1080 across and 0 to 200 down
        // is touched at (540, 100).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN followed by ACTION_UP 50 ms later at the same point forms a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** The grid as the home screen's "see more" opens it. */
    static SeichiNowGridActivity grid() {
        // Built by class name, with the two extras the home screen's see-more passes.
        Intent intent = new Intent();
        intent.setClassName(AppDriver.app().getPackageName(), SeichiNowGridActivity.class.getName());
        intent.putExtra("ENABLE_TAB_LAYOUT", true);
        intent.putExtra("IS_HOT", false);
        SeichiNowGridActivity grid = AppDriver.launch(SeichiNowGridActivity.class, intent);
        RecyclerView list = grid.findViewById(R.id.recyclerGridView);
        // Waits for at least one post before laying the list out.
        AppDriver.waitFor("grid", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A 20000 px tall layout lets many cells bind at once, so text searches and openFromGrid
        // can find them among the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return grid;
    }

    static void button(int which) {
        // Only a button that exists and is shown counts, so dialogs without such a button are
        // skipped.
        shownAlert(d -> d.getButton(which) != null && d.getButton(which).isShown()).getButton(which).performClick();
        AppDriver.idle();
    }

    static void choose(int index) {
        ListView list = shownAlert(d -> d.getListView() != null && d.getListView().getAdapter() != null).getListView();
        // A row view is built for performItemClick, which needs one.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        AppDriver.idle();
    }

    /** The newest shown alert that fits (a progress dialog may show over it meanwhile). */
    private static AlertDialog shownAlert(java.util.function.Predicate<AlertDialog> fits) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the last shown dialog backwards, so the newest fitting one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && fits.test((AlertDialog) d)) return (AlertDialog) d;
        }
        // The test fails when no shown alert fits.
        throw new AssertionError("no such dialog shows");
    }

    /** Taps the grid cell that shows the text; the viewer it opens is launched. */
    static SeichiNowViewerActivity openFromGrid(SeichiNowGridActivity grid, String text) {
        RecyclerView list = grid.findViewById(R.id.recyclerGridView);
        // Only cells that are current children are searched, which is why grid() lays the list out
        // tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (contains(cell, text)) {
                cell.performClick();
                return AppDriver.follow(grid, SeichiNowViewerActivity.class);
            }
        }
        throw new AssertionError("no cell shows " + text);
    }

    /**
     * The app keeps its request queue (with the session cookie of the first test's application)
     * in statics, which outlive Robolectric's application between tests: each test starts fresh.
     */
    /** GET from the stand-in as the signed-in user (the app's session cookie). */
    static String apiGet(String pathAndQuery) {
        try {
            // The request URL is the application's API base URL followed by the given path and
            // query.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    ButaimeguriApplication.getApiUrl() + pathAndQuery).openConnection();
            // The app's stored session value is sent as connect.sid, so the server answers for the
            // signed-in user.
            c.setRequestProperty("Cookie", "connect.sid=" + CookieSessionManager.loadCookieValue(AppDriver.app()));
            try (java.io.InputStream in = c.getInputStream()) {
                // The whole body is read as UTF-8 text; callers search it as a string.
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // Any I/O failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Waits for a view showing exactly the text (a tag button) and taps it. */
    private static void tap(Activity activity, String text) {
        // A one-element array lets the lambda store the view it finds.
        View[] found = new View[1];
        AppDriver.waitFor(text, () -> (found[0] = withText(activity.getWindow().getDecorView(), text)) != null);
        found[0].performClick();
        AppDriver.idle();
    }

    private static View withText(View view, String text) {
        // Depth-first search for an exact match on a shown TextView; the first match wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // A substring match with no visibility check, unlike withText.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

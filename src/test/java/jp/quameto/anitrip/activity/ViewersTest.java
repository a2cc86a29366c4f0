/*
 * Tests the post viewer and diary viewer against a local backend, signed in before each test.
 * SeichiNowViewerActivity is opened from the post grid with PostsTest's helpers, and its more menu
 * is driven with choose and button. Outcomes are checked through the privacy icon, the result
 * intent, the activity finishing and the sharedaction list. The other tests cover the copied
 * portal link, the full-screen image, the diary's walked distance, and viewers that close for a
 * missing id or an unknown post.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.PostsTest.apiGet;
import static jp.quameto.anitrip.activity.PostsTest.button;
import static jp.quameto.anitrip.activity.PostsTest.choose;
import static jp.quameto.anitrip.activity.PostsTest.grid;
import static jp.quameto.anitrip.activity.PostsTest.openFromGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

/** J17 viewers (share on/off, delete, report, mute) and J18 share dialog and full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /**
     * Grid posts are found by their text; OWN starts with privateImageView gone, so it starts
     * shared.
     */
    private static final String OWN = "石段の上から海が見えた。";
    private static final String OTHERS = "放送局の前で。";
    private static final String THIRD = "駅のホーム。";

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

    @Test
    public void ownPostSharesOffAndIsDeletedOthersAreReportedAndMuted() {
        SeichiNowViewerActivity viewer = openFromGrid(grid(), OWN);
        AppDriver.waitForText(viewer, OWN);
        assertEquals(View.GONE, viewer.findViewById(R.id.privateImageView).getVisibility());

        // Share off: the viewer reloads the post from the stand-in and shows it private.
        AppDriver.click(viewer, R.id.moreImageView);
        // Menu item 0, confirmed with the positive button, turns sharing off.
        choose(0);
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("private", () -> viewer.findViewById(R.id.privateImageView).getVisibility() == View.VISIBLE);
        // After the change the viewer sets a result intent carrying INVALIDATE_FLAG true.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("INVALIDATE_FLAG", false));

        // Delete (second item): the viewer closes and the post is gone.
        AppDriver.click(viewer, R.id.moreImageView);
        choose(1);
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("deleted", viewer::isFinishing);

        // Report another user's post, then mute a third user.
        SeichiNowViewerActivity others = openFromGrid(grid(), OTHERS);
        AppDriver.waitForText(others, OTHERS);
        AppDriver.click(others, R.id.moreImageView);
        // Two choices in a row, item 1 of the menu and then item 0 of the list that follows, with
        // no confirm button; the viewer then closes.
        choose(1);
        choose(0);
        AppDriver.waitFor("reported", others::isFinishing);

        SeichiNowViewerActivity third = openFromGrid(grid(), THIRD);
        AppDriver.waitForText(third, THIRD);
        AppDriver.click(third, R.id.moreImageView);
        // For this post, menu item 0 takes effect without confirmation and closes the viewer.
        choose(0);
        AppDriver.waitFor("muted", third::isFinishing);

        // Within the first 120 shared posts, the answer must succeed yet hold none of the three
        // texts, whether deleted, reported or muted.
        String shared = apiGet("sharedaction?type=2&offset=0&limit=120");
        assertTrue(shared.contains("\"result\":1"));
        assertTrue(shared, !shared.contains(OWN) && !shared.contains(OTHERS) && !shared.contains(THIRD));
    }

    @Test
    public void shareDialogCopiesPortalLinkAndImageOpensFullScreen() {
        SeichiNowViewerActivity viewer = openFromGrid(grid(), OTHERS);
        AppDriver.waitForText(viewer, OTHERS);
        AppDriver.click(viewer, R.id.shareDialogButton);
        AppDriver.click(viewer, R.id.copyClipboardImageButton);
        ClipboardManager clipboard = AppDriver.app().getSystemService(ClipboardManager.class);
        // Reads the text of the clip's first item.
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        String prefix = ButaimeguriApplication.getPortalUrl() + "seichinow/";
        // The link must be the portal URL plus "seichinow/" followed by at least one more
        // character.
        assertTrue(link, link.startsWith(prefix) && link.length() > prefix.length());

        AppDriver.click(viewer, R.id.headerImageView);
        TranslucentScaleActivity image = AppDriver.follow(viewer, TranslucentScaleActivity.class);
        // The image extra must name this post's image, and the close button finishes the
        // full-screen screen.
        assertTrue(image.getIntent().getStringExtra("IMAGE_URI").contains("post602"));
        AppDriver.click(image, R.id.closeImageView);
        assertTrue(image.isFinishing());
    }

    @Test
    public void diaryViewerShowsTheWayWalkedBetweenItsSpots() {
        Intent intent = new Intent();
        intent.setClassName(AppDriver.app().getPackageName(), DiaryViewerActivity.class.getName());
        // Opens the seeded diary by its action id.
        intent.putExtra("ACTION_ID", 606);
        DiaryViewerActivity viewer = AppDriver.launch(DiaryViewerActivity.class, intent);
        AppDriver.waitForText(viewer, "星見坂の一日");
        // its leaves: checked in at the shrine, a photo there, checked in at the station (seeded spots)
        float[] metres = new float[1];
        // The expected value is the straight-line distance between the two spots, which
        // distanceBetween writes into metres[0]; it is divided by 1000 and compared with the shown
        // kilometres, allowing 0.01 km.
        Location.distanceBetween(35.32, 139.548, 35.309, 139.55, metres);
        String km = ((TextView) viewer.findViewById(R.id.distanceTextView)).getText().toString();
        assertEquals(metres[0] / 1000, Double.parseDouble(km), 0.01);
    }

    @Test
    public void viewerWithoutIdClosesAndAGonePostSaysNoData() {
        Intent none = new Intent(AppDriver.app(), SeichiNowViewerActivity.class);
        // With no ACTION_ID, the viewer is already finishing when launch returns.
        assertTrue(AppDriver.launch(SeichiNowViewerActivity.class, none).isFinishing());

        // No post has id 9999, so after loading the viewer closes and its last toast is the
        // no-data string.
        Intent gone = new Intent(AppDriver.app(), SeichiNowViewerActivity.class).putExtra("ACTION_ID", 9999);
        SeichiNowViewerActivity viewer = AppDriver.launch(SeichiNowViewerActivity.class, gone);
        AppDriver.waitFor("closed", viewer::isFinishing);
        assertEquals(viewer.getString(R.string.toast_common_nodata), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests for the title page and its favourite control, each run against a local backend
 * that is started and signed into before the test and stopped after it. Tests reach the page in
 * one of two ways: from home's title list tab, or directly with an intent built by
 * SpotScreens.title. A favourite tap is confirmed twice, once in the server's title answer read by
 * favourite and once in the row icon read by favouriteIcon. A third test seeds a title with
 * disable_map set and an event for it, and checks that the event's titleDescription shows on the
 * page.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.permission.TitleListFragment;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J10: the title page and its favourite menu. */
@RunWith(RobolectricTestRunner.class)
public class TitleTopActivityTest {
    /**
     * The first test treats the list row showing this name as title 2, whose flag it reads with
     * favourite(2).
     */
    private static final String LAKE = "湖畔の放課後";

    private BackendServer server;

    @Before
    public void startServer() {
        // A new server is started before every test and signed into before that test runs;
        // stopServer stops this same instance.
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Goes straight to the page for the given tag, without passing through home.
     */
    private TitleTopActivity openTitle(int tagId) {
        return AppDriver.launch(TitleTopActivity.class,
                TitleTopActivity.createIntent(AppDriver.app(), SpotScreens.title(server, tagId)));
    }

    private int favourite(int tagId) {
        // Reads isfavorite from the first data row for the tag; optInt gives 0 when the field is
        // absent, so a missing flag reads as not favourite.
        return SpotScreens.get(server, "title?lng_type=1&Tag_id=" + tagId)
                .optJSONArray("data").optJSONObject(0).optInt("isfavorite");
    }

    /** The home screen's image downloads share the request queue, so an answer can take longer. */
    private static void awaitServer(String what, BooleanSupplier done) {
        // Makes at most four waitFor rounds and stops as soon as done is true. An AssertionError
        // from rounds 0 to 2 is swallowed and the wait starts again; the one from round 3 is
        // rethrown. For example, if done turns true during the second round, waitFor returns and
        // the loop check ends the method.
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            try {
                AppDriver.waitFor(what, done);
            } catch (AssertionError e) {
                if (i == 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * The click goes to favoriteButton's parent view, not to the button itself.
     */
    private void tapFavourite(TitleTopActivity screen) {
        ((View) AppDriver.find(screen, R.id.favoriteButton).getParent()).performClick();
    }

    /** The title list's row of the title, once laid out. */
    private static View titleRow(TopActivity top, String name) {
        // Only children the RecyclerView currently has attached are searched, so a row that is not
        // laid out yields null; callers wait until it is non-null.
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TitleListFragment && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (shows(list.getChildAt(i), name)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that stops at the first match; contentEquals compares against any
     * CharSequence, so spanned text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int favouriteIcon(TopActivity top) {
        // Throws if the row is not laid out, so call it only after titleRow has returned non-null.
        return titleRow(top, LAKE).findViewById(R.id.titleFavoriteIcon).getVisibility();
    }

    @Test
    public void favouriteMenuAddsAndRemovesTheTitleAndTheTitleListFollows() {
        StartupActivity startup = AppDriver.launch(StartupActivity.class);
        // Home is built from the intent StartupActivity started, and the controller is kept so the
        // test can stop home and later restart it.
        ActivityController<TopActivity> home = Robolectric.buildActivity(TopActivity.class,
                shadowOf(startup).getNextStartedActivity()).setup();
        TopActivity top = home.get();
        ((TabLayout) top.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppDriver.waitFor("title list", () -> titleRow(top, LAKE) != null);
        assertEquals(0, favourite(2));
        assertEquals(View.GONE, favouriteIcon(top));

        titleRow(top, LAKE).performClick();
        TitleTopActivity screen = AppDriver.follow(top, TitleTopActivity.class);
        // Home is paused and stopped while the title page is in front.
        home.pause().stop();
        AppDriver.waitForText(screen, "湖のほとりの高校、写真部の一年。");
        tapFavourite(screen);
        awaitServer("favourite added", () -> favourite(2) == 1);
        AppDriver.waitFor("added toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(LAKE));

        // Bringing home back to the foreground lets its list pick up the favourite made on the
        // title page.
        home.restart().start().resume();
        awaitServer("list follows", () -> favouriteIcon(top) == View.VISIBLE);

        // A second tap on the same screen reverses the first, so the server flag goes back to 0.
        tapFavourite(screen);
        awaitServer("favourite removed", () -> favourite(2) == 0);
    }

    @Test
    public void theFirstTapFollowsTheServersStateAndAPageWithoutTitleCloses() {
        // Title 1 is already a favourite of the user, so the first tap removes it.
        TitleTopActivity screen = openTitle(1);
        // The description appearing shows the title's data has loaded before the tap.
        AppDriver.waitForText(screen, "海辺の坂の町で過ごす、ひと夏の物語。");
        tapFavourite(screen);
        AppDriver.waitFor("favourite removed", () -> favourite(1) == 0);

        // An intent without Tag_id (a broken link) closes the page.
        TitleTopActivity empty = Robolectric.buildActivity(TitleTopActivity.class,
                new Intent(AppDriver.app(), TitleTopActivity.class)).create().get();
        // Only create() ran, so the page asks to finish during creation when Tag_id is absent.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aTitleWithoutMapShowsItsEventEntrance() {
        // Title 4 has disable_map set to 1; the event below points at it with isTitle 1, and its
        // titleDescription is the text the test expects.
        server.addRow("titles", "{\"Tag_id\": 4, \"name\": \"雪国の灯\", \"description\": \"雪の町の物語。\", \"area\": \"新潟県\","
                + " \"latlng\": {\"x\": 37.0, \"y\": 138.9}, \"scale\": 13.0, \"priority\": 4, \"lng_types\": [1], \"disable_map\": 1,"
                + " \"links\": [], \"days_ago\": 5}");
        server.addRow("events", "{\"id\": 305, \"type\": 1, \"Tag_id\": 4, \"title\": \"雪灯りめぐり\", \"description\": \"町を歩こう。\","
                + " \"spot_ids\": [], \"present_item_ids\": [], \"isTitle\": 1, \"titleDescription\": \"開催中：雪灯りめぐり\","
                + " \"show_in\": [1, 2, 3, 4], \"lng_types\": [1], \"start_days_ago\": 1, \"end_in_days\": 10}");
        TitleTopActivity screen = openTitle(4);
        AppDriver.waitForText(screen, "雪の町の物語。");
        assertTrue(AppDriver.visibleTexts(screen).contains("開催中：雪灯りめぐり"));
    }
}

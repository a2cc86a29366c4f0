/*
 * Robolectric tests for NewsActivity, opened from TopActivity's news action. The unread count and
 * the news list are read from the server with device=16 and the current language, and both screens
 * are checked against them. home() builds TopActivity from the intent StartupActivity started,
 * then waits until its badge equals the unread count. openNews taps the news action, follows to
 * NewsActivity and waits until its groups carry the server's titles in order. One test opens the
 * first unread item, then uses read-all and checks the server count, the group flags and the home
 * badge after a resume. The other stops the server first and expects an error toast with no flag
 * changed.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.HomeScreensDriver.counts;
import static jp.quameto.anitrip.activity.HomeScreensDriver.data;
import static jp.quameto.anitrip.activity.HomeScreensDriver.lang;
import static jp.quameto.anitrip.activity.HomeScreensDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import adapter.NewsExpandableAdapter;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J7: the news list from home's news button; opening one and "read all" mark them read, and home's badge follows. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    /**
     * Assigned before each test; the offline test stops it and assigns a fresh one.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The unread count is returned as text, so it compares directly with the badge's text.
     */
    private String unread() {
        return String.valueOf(counts(server, "news.counts?device=16&already_read=0&" + lang()));
    }

    /** Home as the launcher opens it, kept as a controller so it can be resumed after the news screen. */
    private ActivityController<TopActivity> home() {
        StartupActivity startup = AppDriver.launch(StartupActivity.class);
        // The intent StartupActivity started becomes TopActivity's intent; setup() takes it
        // through create, start and resume.
        ActivityController<TopActivity> home = Robolectric.buildActivity(TopActivity.class, shadowOf(startup).getNextStartedActivity()).setup();
        String unread = unread();
        // The count is read once before waiting, so the badge must reach that exact value.
        AppDriver.waitFor("news badge", () -> unread.equals(text(home.get(), R.id.newsCountTextView)));
        return home;
    }

    private NewsActivity openNews(TopActivity top) {
        // The news button is the menu item's action view, so the click goes to that view rather
        // than being a menu selection.
        top.mToolbar.getMenu().findItem(R.id.action_news).getActionView().performClick();
        NewsActivity news = AppDriver.follow(top, NewsActivity.class);
        JSONArray listed = data(server, "news?device=16&" + lang());
        ExpandableListView list = news.findViewById(R.id.newsExpandableListView);
        // The adapter may not be set yet, so the wait needs both a non-null adapter and the
        // server's group count.
        AppDriver.waitFor("news list", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == listed.length());
        for (int i = 0; i < listed.length(); i++) {
            // Group i must show the title of news item i.
            assertEquals(listed.optJSONObject(i).optString("title"), group(news, i).getTitle());
        }
        // The method returns only once the read-all button exists, so callers can click it right
        // away.
        AppDriver.waitFor("read-all button", () -> news.findViewById(R.id.readAllNewsButton) != null);
        return news;
    }

    /**
     * The cast to NewsExpandableAdapter exposes the group model, with its title and read flag,
     * rather than a row view.
     */
    private static NewsExpandableAdapter.NewsGroup group(NewsActivity news, int position) {
        ExpandableListView list = news.findViewById(R.id.newsExpandableListView);
        return ((NewsExpandableAdapter) list.getExpandableListAdapter()).getGroup(position);
    }

    @Test
    public void openingOneAndReadAllMarkNewsReadAndTheHomeBadgeFollows() {
        AppDriver.signIn();
        ActivityController<TopActivity> home = home();
        NewsActivity news = openNews(home.get());
        String lang = lang();

        // Opening the first unread one marks it read in the store.
        JSONArray listed = data(server, "news?device=16&" + lang);
        // first stops at the lowest index whose already_read is not 1; the server list must hold
        // at least one unread item.
        int first = 0;
        while (listed.optJSONObject(first).optInt("already_read") == 1) first++;
        int id = listed.optJSONObject(first).optInt("id");
        // The count is taken before the click, so the wait can expect exactly one fewer.
        int before = Integer.parseInt(unread());
        ExpandableListView list = news.findViewById(R.id.newsExpandableListView);
        // A group view is built for performItemClick, which needs one; the flat position equals
        // the group index while no earlier group is expanded.
        View row = list.getExpandableListAdapter().getGroupView(first, false, null, list);
        list.performItemClick(row, first, first);
        AppDriver.waitFor("one read", () -> Integer.parseInt(unread()) == before - 1);
        JSONArray after = data(server, "news?device=16&" + lang);
        // Only the opened id is checked, since the other items may still be unread.
        for (int i = 0; i < after.length(); i++) {
            if (after.optJSONObject(i).optInt("id") == id) assertEquals(1, after.optJSONObject(i).optInt("already_read"));
        }
        // Opening an item sets the local group flag to 1 and expands the group.
        assertEquals(1, (int) group(news, first).getFlag());
        assertEquals(true, list.isGroupExpanded(first));
        // Opened, an item without an image shows its text, above its labelled link.
        View child = list.getExpandableListAdapter().getChildView(first, 0, true, null, list);
        assertEquals(listed.optJSONObject(first).optString("description"), ((TextView) child.findViewById(R.id.newsChildDetailText)).getText().toString());
        assertTrue(((TextView) child.findViewById(R.id.newsChildUriTextView)).getText().length() > 0);

        // "Read all" marks the rest.
        news.findViewById(R.id.readAllNewsButton).performClick();
        // The server count must reach "0" first; then every group's local flag must be 1, and a
        // null flag counts as unread.
        AppDriver.waitFor("all read", () -> "0".equals(unread()));
        AppDriver.waitFor("all flagged", () -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                if (group(news, i).getFlag() == null || group(news, i).getFlag() != 1) return false;
            }
            return true;
        });

        // Back home, the badge reads the store again.
        news.finish();
        // Pause then resume on the same controller, so home refreshes its badge without a new
        // activity being created.
        home.pause().resume();
        AppDriver.waitFor("badge 0", () -> "0".equals(text(home.get(), R.id.newsCountTextView)));
        // At 0 the badge is INVISIBLE rather than GONE, while its text still reads "0".
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.newsCountTextView).getVisibility());
    }

    @Test
    public void readAllWithoutTheServerSaysSoAndMarksNothing() {
        AppDriver.signIn();
        NewsActivity news = openNews(home().get());
        int unread = unreadRows(news);
        // At least one unread row is needed, or an unchanged count would prove nothing.
        assertTrue(unread > 0);

        // Stopped before the click, so the read-all request cannot reach the server.
        server.stop();
        news.findViewById(R.id.readAllNewsButton).performClick();
        AppDriver.waitFor("error toast", () -> news.getString(R.string.toast_error_news_read).equals(ShadowToast.getTextOfLatestToast()));
        // The count is unchanged after the failure, so no row was flagged locally.
        assertEquals(unread, unreadRows(news));
        // A new server is started so that stopServer after the test has a running one to stop.
        server = AppDriver.startServer();
    }

    /**
     * A group counts as unread when its flag is null or not 1, the same rule the all-flagged wait
     * uses.
     */
    private static int unreadRows(NewsActivity news) {
        ExpandableListView list = news.findViewById(R.id.newsExpandableListView);
        int unread = 0;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (group(news, i).getFlag() == null || group(news, i).getFlag() != 1) unread++;
        }
        return unread;
    }
}

/*
 * Tests paging in the topic, event and diary lists opened from home's "More", and in the photo
 * grid. Rows are seeded into the BackendServer with addRow. The expected titles or ids are read
 * straight from its API with the queries the screens use, and the rows on screen are compared with
 * them. List pages hold 60 rows, with a pager footer as the adapter's last entry; the grid loads
 * 120 at a time. Other tests cover a last page that is exactly full, and the hot flag given back
 * on back.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.HomeScreensDriver.data;
import static jp.quameto.anitrip.activity.HomeScreensDriver.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapter.ActionGridAdapter;
import app.model.Diary;
import app.model.Event;
import app.model.Topic;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** J8: the topic, event and diary lists page by 60 from home's "More"; the photo grid loads more at its end. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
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
     * Topic ids run from 1001 upward, with days_ago from 31 upward, one per topic.
     */
    private void addTopics(int count) {
        for (int i = 1; i <= count; i++) {
            server.addRow("topics", "{\"id\": " + (1000 + i) + ", \"type\": 1, \"Tag_id\": 2, \"title\": \"特集 " + i + "\","
                    + " \"description\": \"過去の特集\", \"lng_types\": [1], \"days_ago\": " + (30 + i) + "}");
        }
    }

    @Test
    public void listsPageBy60AndTheGridLoadsMoreAtItsEnd() {
        // 60 topics are added to what the server already has, so there is surely a second page.
        addTopics(60);
        for (int i = 1; i <= 60; i++) {
            server.addRow("events", "{\"id\": " + (2000 + i) + ", \"type\": 1, \"Tag_id\": 2, \"title\": \"催し " + i + "\", \"description\": \"過去の催し\","
                    + " \"spot_ids\": [], \"present_item_ids\": [], \"isTitle\": 0, \"show_in\": [4], \"lng_types\": [1],"
                    + " \"start_days_ago\": " + (30 + i) + ", \"end_in_days\": 30}");
            server.addRow("actions", "{\"id\": " + (3000 + i) + ", \"type\": 4, \"User_id\": 2, \"Title_Tag_id\": 2, \"title\": \"日記 " + i + "\","
                    + " \"comment\": \"湖畔にて\", \"shared\": 1, \"leaves\": [], \"days_ago\": " + (30 + i) + "}");
        }
        // 240 photo actions fill the grid's first two pages of 120.
        for (int i = 1; i <= 240; i++) {
            server.addRow("actions", "{\"id\": " + (4000 + i) + ", \"type\": 2, \"User_id\": 3, \"Title_Tag_id\": 2, \"comment\": \"写真 " + i + "\","
                    + " \"shared\": 1, \"image\": \"post603.png\", \"days_ago\": " + (30 + i) + "}");
        }
        AppDriver.signIn();
        // Launching StartupActivity reaches TopActivity the way a real start does.
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        String lang = lang();

        pageThrough(top, R.string.tab_top_group_topic, TopicListActivity.class, "topic?limit=60&" + lang);
        pageThrough(top, R.string.tab_top_group_event, EventListActivity.class, "event?limit=60&type=4&" + lang);
        pageThrough(top, R.string.tab_top_group_diary, DiaryListActivity.class, "sharedaction?type=4&limit=60&" + lang);

        // The grid shows 120 and asks for the next ones as it is scrolled to its end.
        HomeScreensDriver.tapMore(top, R.string.tab_top_group_now_recent);
        SeichiNowGridActivity grid = AppDriver.follow(top, SeichiNowGridActivity.class);
        RecyclerView cells = grid.findViewById(R.id.recyclerGridView);
        // The expected ids are the server's order for offset 0 and then offset 120, so the grid
        // must add its pages in that order.
        List<Integer> expected = ids(data(server, "sharedaction?type=2&offset=0&limit=120&" + lang));
        expected.addAll(ids(data(server, "sharedaction?type=2&offset=120&limit=120&" + lang)));
        AppDriver.waitFor("first 120", () -> cells.getAdapter().getItemCount() == 120);
        // Scrolls 40 px at a time until the count moves off 120. The cap of 500 steps stops a grid
        // that never pages from looping forever; the next wait then fails.
        for (int step = 0; step < 500 && cells.getAdapter().getItemCount() == 120; step++) {
            cells.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        AppDriver.waitFor("next page", () -> cells.getAdapter().getItemCount() == expected.size());
        // A jump straight to the end, past the row where paging starts, loads the page after it too.
        expected.addAll(ids(data(server, "sharedaction?type=2&offset=240&limit=120&" + lang)));
        // The jump skips the rows in between, and the grid must still ask for the page after.
        cells.scrollToPosition(cells.getAdapter().getItemCount() - 1);
        AppDriver.waitFor("page after a jump", () -> cells.getAdapter().getItemCount() == expected.size());
        ActionGridAdapter adapter = (ActionGridAdapter) cells.getAdapter();
        // Every id is checked in its place, so a page that is repeated or skipped is caught.
        for (int i = 0; i < expected.size(); i++) assertEquals(expected.get(i), adapter.getItem(i).getId());
    }

    /** Opens the list from home, checks page 1 and, from the pager at its end, page 2 against the stand-in. */
    private void pageThrough(TopActivity top, int section, Class<? extends Activity> screen, String query) {
        HomeScreensDriver.tapMore(top, section);
        Activity list = AppDriver.follow(top, screen);
        ListView rows = list.findViewById(R.id.listView);
        List<String> first = titles(data(server, query + "&offset=0"));
        List<String> second = titles(data(server, query + "&offset=60"));
        // Page 2 is fetched at offset 60, which holds only if page 1 is exactly 60 rows.
        assertEquals(60, first.size());
        AppDriver.waitFor("page 1 of " + screen.getSimpleName(), () -> first.equals(shownTitles(rows)));
        // The pager shows the 1-based first and last row: "1 - 60", then for example "61 - 120" if
        // page 2 is full.
        assertEquals("1 - 60", pagerText(rows));
        pager(rows).findViewById(R.id.nextPageLinearLayout).performClick();
        AppDriver.waitFor("page 2 of " + screen.getSimpleName(), () -> second.equals(shownTitles(rows)));
        assertEquals("61 - " + (60 + second.size()), pagerText(rows));
        // On the last page "next" is INVISIBLE, so it keeps its space, and "previous" is visible.
        assertEquals(View.INVISIBLE, pager(rows).findViewById(R.id.nextPageLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, pager(rows).findViewById(R.id.prevPageLinearLayout).getVisibility());
    }

    @Test
    public void aFullLastPageLeadsToAnEmptyOneThatKeepsTheShownPage() {
        // 54 more make exactly 60 topics: "next" shows, but the page after it is empty.
        addTopics(60 - data(server, "topic?limit=1000&" + lang()).length());
        AppDriver.signIn();
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        HomeScreensDriver.tapMore(top, R.string.tab_top_group_topic);
        TopicListActivity list = AppDriver.follow(top, TopicListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        List<String> first = titles(data(server, "topic?limit=60&offset=0&" + lang()));
        AppDriver.waitFor("page 1", () -> first.equals(shownTitles(rows)));
        // "Previous" on the first page is hidden and asks for nothing.
        assertEquals(View.INVISIBLE, pager(rows).findViewById(R.id.prevPageLinearLayout).getVisibility());
        // A full page still shows "next"; the empty page behind it is reported with the list error
        // toast.
        pager(rows).findViewById(R.id.nextPageLinearLayout).performClick();
        AppDriver.waitFor("load error", () -> list.getString(R.string.toast_common_list_error).equals(ShadowToast.getTextOfLatestToast()));
        // The page shown and the pager text stay as they were before the click.
        assertEquals(first, shownTitles(rows));
        assertEquals("1 - 60", pagerText(rows));
        assertTrue(data(server, "topic?limit=60&offset=60&" + lang()).length() == 0);
    }

    @Test
    public void aListOpenedHotReportsHotOnBackAfterItsFirstPage() {
        AppDriver.signIn();
        // The extras of home's "More", with the hot flag set.
        Intent intent = new Intent(AppDriver.app(), TopicListActivity.class)
                .putExtra("ENABLE_TAB_LAYOUT", false).putExtra("IS_HOT", true).putExtra("TAG_ID", 0);
        TopicListActivity list = AppDriver.launch(TopicListActivity.class, intent);
        ListView rows = list.findViewById(R.id.listView);
        List<String> first = titles(data(server, "topic?limit=60&offset=0&" + lang()));
        AppDriver.waitFor("page 1", () -> first.equals(shownTitles(rows)));
        // Back is pressed only after page 1 is in, and the result must carry IS_HOT true.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("IS_HOT", false));
    }

    private static View pager(ListView rows) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        // The footer is the last entry of the header/footer wrapper, built anew with no view to
        // reuse.
        return adapter.getView(adapter.getCount() - 1, null, rows);
    }

    private static String pagerText(ListView rows) {
        return ((TextView) pager(rows).findViewById(R.id.currentPageTextView)).getText().toString();
    }

    private static List<String> shownTitles(ListView rows) {
        List<String> titles = new ArrayList<>();
        // Before the list's adapter is wrapped there are no titles yet, so the waitFor calls keep
        // polling.
        if (!(rows.getAdapter() instanceof HeaderViewListAdapter)) return titles;
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items are taken as Topic, Event, or else Diary; any other type throws
            // ClassCastException.
            titles.add(item instanceof Topic ? ((Topic) item).getTitle() : item instanceof Event ? ((Event) item).getTitle() : ((Diary) item).getTitle());
        }
        return titles;
    }

    private static List<String> titles(JSONArray rows) {
        List<String> titles = new ArrayList<>();
        // optString gives an empty string for a row without a title.
        for (int i = 0; i < rows.length(); i++) titles.add(rows.optJSONObject(i).optString("title"));
        return titles;
    }

    private static List<Integer> ids(JSONArray rows) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) ids.add(rows.optJSONObject(i).optInt("id"));
        return ids;
    }
}

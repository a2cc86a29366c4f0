/*
 * Robolectric tests for the ranking screens: TitleRankingActivity opened from home's more link,
 * and UserRankingActivity both for one title and for all users in a month. Expected rankings come
 * from the server's meguripoint endpoints for a month given as yyyy-MM. The screens are compared
 * row by row after waiting for their adapters to fill. The second test adds a title and a points
 * row before launching, so that title leads the month. It then steps back month by month until a
 * month has no ranking, and checks the no-data view there.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.HomeScreensDriver.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.model.Ranking;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.TitleRankingAdapter;
import jp.quameto.anitrip.adapter.UserRankingAdapter;

/** J9: the title ranking from home by points, a title's user ranking, and the monthly user ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankingScreensTest {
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
     * Signs in, goes from StartupActivity to TopActivity, taps the ranking tab's more link and
     * follows to the title ranking.
     */
    private TitleRankingActivity titleRanking() {
        AppDriver.signIn();
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        HomeScreensDriver.tapMore(top, R.string.tab_top_meguri_ranking);
        return AppDriver.follow(top, TitleRankingActivity.class);
    }

    private static String month(Calendar calendar) {
        // Locale.US keeps the digits ASCII in the query value; the third month, for example, gives
        // a value ending in -03.
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(calendar.getTime());
    }

    /** Waits until the title rows are the stand-in's ranking of the month, in its order. */
    private void assertTitles(TitleRankingActivity screen, JSONArray expected) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        TitleRankingAdapter adapter = (TitleRankingAdapter) rows.getAdapter();
        // The count and the first row's Tag_id must both match, so a list of the same length but
        // different content does not pass the wait.
        AppDriver.waitFor("title ranking", () -> adapter.getItemCount() == expected.length()
                && (expected.length() == 0 || expected.optJSONObject(0).optInt("Tag_id") == adapter.getItem(0).getTagId()));
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(expected.optJSONObject(i).optInt("Tag_id"), (int) adapter.getItem(i).getTagId());
            assertEquals(expected.optJSONObject(i).optLong("meguri_point"), (long) adapter.getItem(i).getMeguriPoint());
            // Each row's points must be at most the previous row's.
            if (i > 0) assertTrue(adapter.getItem(i - 1).getMeguriPoint() >= adapter.getItem(i).getMeguriPoint());
        }
    }

    private static void assertUsers(UserRankingActivity screen, JSONArray expected) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // The adapter can be null until the ranking has loaded.
        AppDriver.waitFor("user ranking", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == expected.length());
        UserRankingAdapter adapter = (UserRankingAdapter) rows.getAdapter();
        for (int i = 0; i < expected.length(); i++) {
            // Only user ids and their order are compared.
            assertEquals(expected.optJSONObject(i).optInt("User_id"), (int) ((Ranking) adapter.getItem(i)).getUserId());
        }
    }

    @Test
    public void titlesByPointsOpenTheirUserRankingAndTheMonthlyOne() {
        TitleRankingActivity screen = titleRanking();
        String month = month(Calendar.getInstance());
        JSONArray titles = data(server, "meguripointtitleranking?date=" + month);
        // More than one title is needed so the order check has a pair to compare.
        assertTrue(titles.length() > 1);
        assertTitles(screen, titles);

        // The first title opens the ranking of its users.
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Waits for row 0's view holder before its views are read.
        AppDriver.waitFor("row laid out", () -> rows.findViewHolderForAdapterPosition(0) != null);
        // Its row names the title's top user of the month, with their points.
        int tagId = titles.optJSONObject(0).optInt("Tag_id");
        // These are the title's users for the same month; the row names the first of them.
        JSONArray users = data(server, "meguripointtitleuserranking?date=" + month + "&Tag_id=" + tagId + "&limit=10");
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The displayed name is the user's name with さん appended.
        assertEquals(users.optJSONObject(0).optJSONObject("user").optString("name") + "さん", ((TextView) row.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals(users.optJSONObject(0).optLong("meguri_point"), (long) ((TitleRankingAdapter) rows.getAdapter()).getItem(0).getTopMeguriPoint());
        row.performClick();
        UserRankingActivity perTitle = AppDriver.follow(screen, UserRankingActivity.class);
        // The per-title screen takes the title's name as its activity title.
        assertEquals(titles.optJSONObject(0).optJSONObject("title").optString("name"), perTitle.getTitle().toString());
        assertUsers(perTitle, users);
        // The header: the month, the title's rank and its points.
        assertEquals("【" + new SimpleDateFormat("yyyy年M月", Locale.JAPAN).format(Calendar.getInstance().getTime()) + "】Rank "
                + titles.optJSONObject(0).optInt("rank") + " / " + titles.optJSONObject(0).optLong("meguri_point") + " pt",
                HomeScreensDriver.text(perTitle, R.id.rankingInfoTextView));

        // The button opens the month's ranking of all users.
        AppDriver.click(screen, R.id.startUserRankingButton);
        UserRankingActivity monthly = AppDriver.follow(screen, UserRankingActivity.class);
        // The monthly screen is titled with actionbar_user_ranking instead of a title's name.
        assertEquals(screen.getString(R.string.actionbar_user_ranking), monthly.getTitle().toString());
        assertUsers(monthly, data(server, "meguripointuserranking?date=" + month + "&limit=10"));
    }

    @Test
    public void aTitleWithoutTopBannerOpensItsRankingAndMonthsStepBackToAnEmptyOne() {
        // A new title without a top banner leads this month's ranking.
        server.addRow("titles", "{\"Tag_id\": 4, \"name\": \"雪国の灯\", \"description\": \"雪の町の物語。\", \"area\": \"新潟県\","
                + " \"latlng\": {\"x\": 37.0, \"y\": 138.9}, \"scale\": 13.0, \"priority\": 4, \"lng_types\": [1, 2], \"disable_map\": 0,"
                + " \"links\": [], \"no_top_banner\": true, \"days_ago\": 5}");
        // 90 points for title 4 this month (days_ago 0) put it first in the current ranking.
        server.addRow("points", "{\"User_id\": 2, \"Tag_id\": 4, \"meguri_point\": 90, \"days_ago\": 0}");
        TitleRankingActivity screen = titleRanking();
        Calendar shown = Calendar.getInstance();
        JSONArray current = data(server, "meguripointtitleranking?date=" + month(shown));
        assertEquals(4, current.optJSONObject(0).optInt("Tag_id"));
        assertTitles(screen, current);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        AppDriver.waitFor("row laid out", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        UserRankingActivity perTitle = AppDriver.follow(screen, UserRankingActivity.class);
        // A title without a top banner still opens its ranking, named after the title.
        assertEquals("雪国の灯", perTitle.getTitle().toString());
        assertUsers(perTitle, data(server, "meguripointtitleuserranking?date=" + month(shown) + "&Tag_id=4&limit=10"));

        // "Next" is hidden on this month.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nextMonthLinerLayout).getVisibility());

        // Back month by month until the stand-in has no points: that month shows the no-data view.
        JSONArray titles;
        // Each round steps one month back on screen and in the calendar; the loop ends at the
        // first month without titles.
        do {
            AppDriver.click(screen, R.id.prevMonthLinerLayout);
            // Calendar.add also rolls the year, so stepping back from the first month gives the
            // twelfth month of the year before.
            shown.add(Calendar.MONTH, -1);
            titles = data(server, "meguripointtitleranking?date=" + month(shown));
            assertEquals(new SimpleDateFormat("yyyy年M月", Locale.JAPAN).format(shown.getTime()),
                    HomeScreensDriver.text(screen, R.id.currentMonthTextView));
            // After any step back, the next-month control is shown.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.nextMonthLinerLayout).getVisibility());
            // Empty months skip assertTitles; the no-data check after the loop covers them.
            if (titles.length() > 0) assertTitles(screen, titles);
        } while (titles.length() > 0);
        // In the empty month the no-data view becomes visible and the ranking layout is GONE.
        AppDriver.waitFor("no data", () -> screen.findViewById(R.id.rankingNoDataLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rankingLinearLayout).getVisibility());
    }
}

/*
 * Tests home (TopActivity) against a local backend that is seeded with NEW_EULA before each test.
 * The first test reads the same API endpoints through HomeScreensDriver's api, data and counts to
 * work out what home should show. That covers section titles and comments, title names, banner and
 * ranking order, the drawer name and badges, and the dialog chain. It then walks the chain, checks
 * that acceptances are stored and that no dialog returns, and taps each drawer entry. The second
 * test covers refusing the EULA, the diary tutorial that opens the drawer, and the reload after
 * account settings returns result 5.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.HomeScreensDriver.api;
import static jp.quameto.anitrip.activity.HomeScreensDriver.counts;
import static jp.quameto.anitrip.activity.HomeScreensDriver.data;
import static jp.quameto.anitrip.activity.HomeScreensDriver.lang;
import static jp.quameto.anitrip.activity.HomeScreensDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.TopHeaderAdapter;
import app.model.Place;
import app.model.Ranking;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.shop.ItemShopActivity;
import jp.quameto.anitrip.adapter.TopTitleRankingAdapter;
import jp.quameto.anitrip.activity.userpage.AboutAppActivity;
import jp.quameto.anitrip.activity.userpage.AccountSettingTopActivity;
import jp.quameto.anitrip.activity.userpage.AppSettingActivity;
import jp.quameto.anitrip.activity.userpage.MyItemActivity;
import jp.quameto.anitrip.activity.userpage.MyPageTopActivity;
import jp.quameto.anitrip.activity.userpage.RelatedServiceListActivity;

/** J6: home after sign-in, its drawer and badges, and the tutorial, EULA and information dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /** A revised EULA the seeded user has not accepted yet. */
    private static final String NEW_EULA = "{\"id\": 410, \"type\": 8, \"title\": \"利用規約（改定）\", \"description\": \"改定した利用規約です。\","
            + " \"check_flag\": 1, \"device\": 16, \"lng_types\": [1, 2], \"days_ago\": 0}";

    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        // Added before every test, so each run starts with one EULA the user has not accepted; the
        // second test waits for its description.
        server.addRow("news", NEW_EULA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private TopActivity home() {
        // Launches StartupActivity and follows it to the TopActivity it starts; no controller is
        // kept, so the result cannot be paused or resumed.
        return AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
    }

    @Test
    public void homeShowsItsSectionsDrawerBadgesAndDialogsOnceInOrder() {
        // Free coins that run out in 3 days: home ends its dialogs with the expiry notice.
        server.addRow("coin_lots", "{\"id\": 9, \"User_id\": 1, \"paid\": false, \"num\": 10, \"days_ago\": 177, \"expires_in_days\": 3}");
        // Another user's check-in at title 1's third spot: the user has been to 2 of its 3 spots, 66%.
        server.addRow("actions", "{\"id\": 690, \"type\": 256, \"User_id\": 2, \"Spot_id\": 103, \"shared\": 1, \"days_ago\": 1}");
        AppDriver.signIn();
        StartupActivity startup = AppDriver.launch(StartupActivity.class);
        // Unlike home(), this keeps the controller so the test can pause and resume this exact
        // instance later.
        ActivityController<TopActivity> home = Robolectric.buildActivity(TopActivity.class, shadowOf(startup).getNextStartedActivity()).setup();
        TopActivity top = home.get();
        String lang = lang();

        // TopFragment's sections from GET top, TitleListFragment's titles from GET title.
        JSONArray segments = api(server, "top?" + lang).optJSONObject("data").optJSONArray("segments");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < segments.length(); i++) {
            JSONObject segment = segments.optJSONObject(i);
            JSONObject first = segment.optJSONArray("data").optJSONObject(0);
            int type = segment.optInt("type");
            // Segments of type 3, 4 and 201 are expected to show their first row's title, and
            // types 101 and 102 their first row's comment. Types 1 and 301 are checked below
            // against the adapters; any other type is not checked here.
            if (type == 3 || type == 4 || type == 201) shown.add(first.optString("title"));
            if (type == 101 || type == 102) shown.add(first.optString("comment"));
        }
        // The language is taken from the device locale group, so the expected names follow the
        // same locale as the app.
        JSONArray titles = data(server, "title?lng_type=" + (int) app.util.LanguageGroup.getLocaleGroup());
        for (int i = 0; i < titles.length(); i++) shown.add(titles.optJSONObject(i).optString("name"));
        for (String text : shown) AppDriver.waitForText(top, text);
        // The percentage is passed as the string "66", and 2 of 3 is 66.67, so the text must show
        // the truncated value rather than 67.
        AppDriver.waitForText(top, top.getString(R.string.textview_titlelist_progress, "66"));
        // The banner carousel holds the titles of the header segment; the ranking section the ranked titles.
        RecyclerView banners = top.findViewById(R.id.topHeaderInfoRecycleView);
        RecyclerView ranking = HomeScreensDriver.inSection(top, R.string.tab_top_meguri_ranking, R.id.recyclerView);
        for (int i = 0; i < segments.length(); i++) {
            int type = segments.optJSONObject(i).optInt("type");
            JSONArray rows = segments.optJSONObject(i).optJSONArray("data");
            // The loop condition lets only type 1 and type 301 segments through. Each row's Tag_id
            // is compared with the adapter item at the same position, a Place from the banner
            // adapter for type 1 and a Ranking from the ranking adapter for type 301, so the order
            // must match exactly.
            for (int row = 0; (type == 1 || type == 301) && row < rows.length(); row++) {
                Object item = type == 1 ? ((TopHeaderAdapter) banners.getAdapter()).getItem(row) : ((TopTitleRankingAdapter) ranking.getAdapter()).getItem(row);
                assertEquals(rows.optJSONObject(row).optInt("Tag_id"), (int) (type == 1 ? ((Place) item).getTagId() : ((Ranking) item).getTagId()));
            }
        }

        // The drawer's name and diary badge, the toolbar's news badge.
        int userId = ButaimeguriApplication.getCurrentUser().getId();
        String name = data(server, "user?id=" + userId).optJSONObject(0).optString("name");
        // Both counts are turned into strings, because they are compared with TextView text;
        // waitFor polls the name and both badges together until all three match.
        String diaries = String.valueOf(counts(server, "action.counts?User_id=" + userId + "&diary_check=0&type=259&" + lang));
        String unread = String.valueOf(counts(server, "news.counts?device=16&already_read=0&" + lang));
        AppDriver.waitFor("drawer and badges", () -> name.equals(text(top, R.id.drawerUserNameTextView))
                && diaries.equals(text(top, R.id.drawerDiaryCountTextView)) && unread.equals(text(top, R.id.newsCountTextView)));

        // Tutorial first, then each unaccepted EULA, then each unread information, each accepted.
        List<JSONObject> popups = new ArrayList<>();
        JSONArray eula = data(server, "eula?device=16&" + lang);
        JSONArray information = data(server, "information?device=16&already_read=0&" + lang);
        for (JSONArray list : new JSONArray[] {eula, information}) {
            for (int i = 0; i < list.length(); i++) {
                // EULAs are collected before information items, and only those whose checked is 0,
                // so the list order is the order the dialogs must appear in.
                if (list.optJSONObject(i).optInt("checked") == 0) popups.add(list.optJSONObject(i));
            }
        }
        // At least two popups are needed, so the test exercises moving from one dialog to the next
        // in the chain.
        assertTrue(popups.size() > 1);
        AppDriver.waitForText(top, top.getString(R.string.tutorial_01_01));
        // The tutorial is paged through with four confirm taps.
        for (int page = 0; page < 4; page++) AppDriver.click(top, R.id.confirmButton);
        for (JSONObject popup : popups) {
            AppDriver.waitForText(top, popup.optString("description"));
            // An EULA item needs its tick; an information item shows its own title and an OK.
            if (popup.optInt("type") == 8) AppDriver.click(top, R.id.eulaCheckBox);
            else AppDriver.waitForText(top, popup.optString("title"));
            AppDriver.click(top, R.id.confirmButton);
        }
        // Only the first EULA row's checked flag is read, while every unread information item must
        // be gone.
        AppDriver.waitFor("accepted in the store", () -> data(server, "information?device=16&already_read=0&" + lang).length() == 0
                && data(server, "eula?device=16&" + lang).optJSONObject(0).optInt("checked") == 1);
        // After the chain, the expiry notice from the seeded coin lot appears and is closed.
        AppDriver.waitForText(top, "有効期限 : ");
        AppDriver.click(top, R.id.expirationCloseButton);

        // Once each: neither home resumed nor home opened again shows any of them.
        home.pause().resume();
        HomeScreensDriver.settle();
        assertEquals(0, HomeScreensDriver.shownDialogs(top));
        TopActivity again = home();
        HomeScreensDriver.settle();
        assertEquals(0, HomeScreensDriver.shownDialogs(again));

        // Each drawer entry opens its screen.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.drawerUserIconLayout, ProfileActivity.class);
        entries.put(R.id.drawerUserTopButton, MyPageTopActivity.class);
        entries.put(R.id.drawerDiaryButton, DiaryEditorActivity.class);
        entries.put(R.id.drawerMyItemButton, MyItemActivity.class);
        entries.put(R.id.drawerBillingButton, ItemShopActivity.class);
        entries.put(R.id.drawerAccountSettingsButton, AccountSettingTopActivity.class);
        entries.put(R.id.drawerAppSettingsButton, AppSettingActivity.class);
        entries.put(R.id.drawerRelatedServiceButton, RelatedServiceListActivity.class);
        entries.put(R.id.drawerAboutAppButton, AboutAppActivity.class);
        entries.put(R.id.drawerHelpButton, WebViewActivity.class);
        // LinkedHashMap keeps the entries in the order they were put. Each round opens the drawer
        // and idles so it is laid out, then clicks and idles again. getNextStartedActivity removes
        // the started intent from the queue, so each round checks only its own launch.
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            again.getDrawerLayout().openDrawer(GravityCompat.START);
            AppDriver.idle();
            again.getDrawerLayout().findViewById(entry.getKey()).performClick();
            AppDriver.idle();
            assertEquals(entry.getValue().getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eulaNeedsItsTickTheDiaryTutorialOpensTheDrawerAndARestoreReloadsHome() {
        // Marking the home tutorial as seen makes the first dialog shown the EULA.
        ButaimeguriApplication.saveFirstFlag("first_flag_top", true);
        AppDriver.signIn();
        TopActivity top = home();
        String lang = lang();

        // Accepting without the tick, or cancelling, only warns; nothing is stored.
        AppDriver.waitForText(top, "改定した利用規約です。");
        TextView link = (TextView) AppDriver.find(top, R.id.eulaUriTextView);
        assertTrue(link.getText().toString().contains(top.getString(R.string.tab_top_eula_license)));
        // Confirming without the tick only shows the needs-checked text, and cancel shows the
        // error text; the stored checked value stays 0.
        AppDriver.click(top, R.id.confirmButton);
        AppDriver.waitForText(top, top.getString(R.string.tab_top_eula_license_needs_checked_text));
        AppDriver.click(top, R.id.cancelButton);
        AppDriver.waitForText(top, top.getString(R.string.tab_top_eula_license_error_text));
        HomeScreensDriver.settle();
        assertEquals(0, data(server, "eula?device=16&" + lang).optJSONObject(0).optInt("checked"));

        // After a first post the diary tutorial comes instead of the chain and opens the drawer.
        ButaimeguriApplication.saveSettingBoolean("already_flag_action_post", true);
        TopActivity again = home();
        AppDriver.waitForText(again, again.getString(R.string.tutorial_04_01));
        AppDriver.click(again, R.id.confirmButton);
        AppDriver.click(again, R.id.confirmButton);
        AppDriver.waitFor("drawer open", () -> {
            // A frame: the clock moves on and the drawer's slide steps as it does when drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            again.getDrawerLayout().computeScroll();
            return again.getDrawerLayout().isDrawerOpen(GravityCompat.START);
        });
        // Finishing the diary tutorial stores its first flag as seen.
        assertTrue(ButaimeguriApplication.getFirstFlag("first_flag_diary_edit_top"));

        // Back from account settings after a restore (result 5), home reloads its pages.
        server.addRow("topics", "{\"id\": 990, \"type\": 1, \"Tag_id\": 1, \"title\": \"新しい特集\", \"lng_types\": [1, 2], \"days_ago\": 0}");
        again.getDrawerLayout().findViewById(R.id.drawerAccountSettingsButton).performClick();
        // Hands result code 5 back for the intent the settings button just started; home then
        // reloads and the new topic text appears.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 5, null);
        AppDriver.waitForText(again, "新しい特集");
    }
}

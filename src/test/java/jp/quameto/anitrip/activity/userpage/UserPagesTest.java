/*
 * Tests the user's own screens reached from the home drawer: profile, my page and its action
 * lists, my items, account, app, profile and debug settings, and the about and related-service
 * lists. Each test runs against a local backend server started before it and stopped after it.
 * Most tests go through fromDrawer, which signs in, follows the startup screen to home, taps a
 * drawer entry and follows the screen it starts. Expected values are read back from the server's
 * JSON API with api, fetch and post, so the screens are compared with what the server returns.
 * alert, choose and answer act on the latest dialog, and drainStarted clears pending start intents
 * so that the next follow sees the tapped screen's intent.
 */
package jp.quameto.anitrip.activity.userpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.ProfileActivity;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.activity.firstboot.WelcomeActivity;

/** J19-J26: the user's own pages, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    /**
     * Started fresh before each test; its port forms every local URL built in fetch and post.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the debug flag set by debugSettingsSwitchServerAndSetDummyLocation, so it does
        // not carry into later tests in the same JVM.
        System.clearProperty("butaimeguri.debug");
    }

    /** Signs in, starts the app and taps the drawer entry; returns the screen it opens. */
    private Activity fromDrawer(int buttonId) {
        AppDriver.signIn();
        // Signing in before the launch lets the startup screen go on to home, which follow asserts
        // by type.
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        top.findViewById(buttonId).performClick();
        AppDriver.idle();
        // follow without a class takes whatever the tap started, so callers assert the screen's
        // type themselves.
        return AppDriver.follow(top);
    }

    /** GET on the stand-in's API, as the signed-in user. */
    private JSONObject api(String pathAndQuery) throws Exception {
        // The API version prefix is prepended here, so callers pass only the resource and query;
        // the reply must be a single JSON object.
        return new JSONObject(new String(fetch("/1.2/" + pathAndQuery), StandardCharsets.UTF_8));
    }

    private byte[] fetch(String path) throws Exception {
        // Absolute URLs, such as the item_uri values in item replies, are fetched as given; other
        // paths are resolved against the local server's port.
        String url = path.startsWith("http") ? path : "http://127.0.0.1:" + server.port() + path;
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** POST of a JSON body on the stand-in's API. */
    private JSONObject post(String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/1.2/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written before getInputStream sends the request; a non-2xx reply makes
        // getInputStream throw, which fails the calling test.
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String text(Activity activity, int id) {
        android.view.View view = AppDriver.find(activity, id);
        // Falls back to the activity's own findViewById when AppDriver.find returns null; either
        // way the view must be a TextView or the cast fails.
        return ((android.widget.TextView) (view != null ? view : activity.findViewById(id))).getText().toString();
    }

    /** Waits until each title's points of the month (the stand-in's sums) show in the dialog. */
    private void assertMonthPoints(Activity activity, java.time.YearMonth month) throws Exception {
        // YearMonth prints as year-month, so appending -01 asks for the month starting on its
        // first day.
        JSONArray rows = api("usertitlemeguripoint?User_id=1&interval=month&date=" + month + "-01")
                .getJSONObject("data").getJSONArray("usermeguripoint");
        // An empty reply would let the loop pass without checking anything, so at least one title
        // row is required.
        assertTrue(rows.length() > 0);
        for (int i = 0; i < rows.length(); i++) {
            AppDriver.waitForText(activity, rows.getJSONObject(i).getJSONObject("title").getString("name"));
            // Points are formatted with the same string resource the screen uses, so the expected
            // text matches the shown format.
            AppDriver.waitForText(activity, activity.getString(R.string.meguri_point_textview, rows.getJSONObject(i).getLong("meguri_point")));
        }
    }

    /** Forgets the screens started so far (the sign-in's included), so the next one is the tap's. */
    private static void drainStarted(Activity activity) {
        // The activity is checked first and the application only when the activity has nothing
        // pending; looping until both are empty, idling in between, drops starts queued by earlier
        // steps.
        while (shadowOf(activity).getNextStartedActivity() != null || shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            AppDriver.idle();
        }
    }

    private JSONObject me() throws Exception {
        // The reply's data is an array; its first entry is user 1, whose fields the screens are
        // checked against.
        return api("user?id=1").getJSONArray("data").getJSONObject(0);
    }

    /** The shown alert dialog (AlertDialog2, the choice lists). */
    private static AlertDialog alert() {
        // The cast fails if the latest dialog is not an androidx AlertDialog, such as the platform
        // date picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int position) {
        ListView list = alert().getListView();
        // The row view is passed to performItemClick, so the list must already hold a child at
        // that position.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    private static void answer(int which) {
        // which is one of the DialogInterface.BUTTON_ constants.
        alert().getButton(which).performClick();
        AppDriver.idle();
    }

    /** Opens the birthday picker on the editor and sets the date there (month from 0). */
    private static void pickBirthday(Activity edit, int year, int month, int day) {
        AppDriver.click(edit, R.id.birthdayButton);
        // After the birthday tap the latest dialog is a platform DatePickerDialog, not the
        // androidx alert.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2000, 6, 7) is read back by the tests as the seventh month.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void profileShowsUserAndPointsByMonth() throws Exception {
        // The cast also asserts that the icon entry opens ProfileActivity.
        ProfileActivity profile = (ProfileActivity) fromDrawer(R.id.drawerUserIconLayout);
        JSONObject user = me();
        AppDriver.waitForText(profile, user.getString("name"));
        AppDriver.waitForText(profile, user.getString("profile"));
        AppDriver.waitForText(profile, profile.getString(R.string.meguri_point_total_textview, user.getLong("total_meguri_point")));
        // the photo tab lists the user's shared photos
        AppDriver.waitForText(profile, "石段の上から海が見えた。");
        AppDriver.waitForText(profile, "星見坂の一日");

        // The detail view starts at the current month, and the previous-month control steps back
        // one, so each month's sums are compared with the API's.
        AppDriver.click(profile, R.id.pointDetailButton);
        AppDriver.waitForText(profile, profile.getString(R.string.total_text));
        assertMonthPoints(profile, java.time.YearMonth.now());
        AppDriver.click(profile, R.id.prevMonthLinerLayout);
        assertMonthPoints(profile, java.time.YearMonth.now().minusMonths(1));
    }

    @Test
    public void myPageShowsHistoryAndListsActionsOfOneType() throws Exception {
        Activity page = fromDrawer(R.id.drawerUserTopButton);
        assertEquals(MyPageTopActivity.class, page.getClass());
        JSONObject history = api("userhistory?User_id=1").getJSONObject("data").getJSONObject("history");
        AppDriver.waitForText(page, me().getString("name"));
        // Counts load after the name, so the text is polled until it equals seichinowNum; optInt
        // gives 0 when the key is absent.
        AppDriver.waitFor("counts", () -> ((android.widget.TextView) page.findViewById(R.id.userSeichiNowCountTextView))
                .getText().toString().equals(String.valueOf(history.optInt("seichinowNum"))));

        AppDriver.click(page, R.id.userSeichiNowCountLinearLayout);
        Activity list = AppDriver.follow(page, MyActionListActivity.class);
        JSONArray photos = api("action?User_id=1&type=2&offset=0&limit=50&lng_type=1").getJSONArray("data");
        // The last entry of the API's first page of 50 must appear, not only the first row.
        AppDriver.waitForText(list, photos.getJSONObject(photos.length() - 1).getString("comment"));
        list.onBackPressed();
    }

    @Test
    public void myPageStepsToThePreviousDayAndProfileNeedsAUser() throws Exception {
        Activity page = fromDrawer(R.id.drawerUserTopButton);
        // LocalDate prints with dashes and nearest_date is sent with slashes, so each dash is
        // swapped.
        String today = java.time.LocalDate.now().toString().replace('-', '/');
        // The date object in the reply carries prev, the day the previous-day control moves to.
        JSONObject date = api("actionlist?User_id=1&type=263&lng_type=1&nearest_date=" + today).getJSONObject("data").getJSONObject("date");
        AppDriver.waitFor("dates", () -> page.findViewById(R.id.prevDateLinearLayout).getVisibility() == android.view.View.VISIBLE);
        page.findViewById(R.id.prevDateLinearLayout).performClick();
        JSONArray earlier = api("actionlist?User_id=1&type=263&lng_type=1&nearest_date=" + date.getString("prev"))
                .getJSONObject("data").getJSONArray("actions");
        AppDriver.waitForText(page, earlier.getJSONObject(0).getString("comment"));
        // substring(5) drops the four year digits and the slash and the rest uses dots, so a prev
        // of yyyy/MM/dd is expected as MM.dd followed by the action count in parentheses.
        AppDriver.waitForText(page, date.getString("prev").substring(5).replace('/', '.') + " (" + earlier.length() + ")");

        // a profile without a user id closes at once
        Activity none = org.robolectric.Robolectric.buildActivity(ProfileActivity.class,
                new android.content.Intent(page, ProfileActivity.class).putExtra("user_id", 0)).create().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void actionListPagesFiftyAtATime() throws Exception {
        // Fifty added check-ins make the total at least 50, so with any seeded check-ins the list
        // runs past one page.
        for (int i = 0; i < 50; i++) {
            post("checkin", "{\"Spot_id\": 102, \"User_id\": 1}");
        }
        // The total is read after the posts so that the expected labels include them.
        int checkins = api("userhistory?User_id=1").getJSONObject("data").getJSONObject("history").getInt("checkinNum");
        Activity page = fromDrawer(R.id.drawerUserTopButton);
        AppDriver.waitFor("counts", () -> text(page, R.id.userCheckInCountTextView).equals(String.valueOf(checkins)));
        AppDriver.click(page, R.id.userCheckInCountLinearLayout);
        Activity list = AppDriver.follow(page, MyActionListActivity.class);
        android.content.res.Resources res = list.getResources();
        // Labels are built with the same formatter the screen is compared to: (0, 50) for the
        // first page and (50, checkins - 50) for the second, e.g. 53 check-ins give (50, 3).
        AppDriver.waitFor("first page", () -> text(list, R.id.currentPageTextView).equals(app.util.RangeFormatter.formatRange(0, 50, R.string.list_count, res)));
        list.findViewById(R.id.nextPageLinearLayout).performClick();
        AppDriver.waitFor("second page", () -> text(list, R.id.currentPageTextView).equals(app.util.RangeFormatter.formatRange(50, checkins - 50, R.string.list_count, res)));
        // On the second page the previous control must be visible so it can be tapped back.
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.prevPageLinearLayout).getVisibility());
        list.findViewById(R.id.prevPageLinearLayout).performClick();
        AppDriver.waitFor("first page again", () -> text(list, R.id.currentPageTextView).equals(app.util.RangeFormatter.formatRange(0, 50, R.string.list_count, res)));
    }

    @Test
    public void myItemsListsOwnedItemsPlaysVoiceAndSavesWallpaper() throws Exception {
        Activity items = fromDrawer(R.id.drawerMyItemButton);
        assertEquals(MyItemActivity.class, items.getClass());
        // The first entry of each item list is the one tapped later at position 0.
        JSONObject voice = api("myitem?type=1&limit=3&lng_type=1").getJSONArray("data").getJSONObject(0);
        JSONObject wallpaper = api("myitem?type=2&limit=3&lng_type=1").getJSONArray("data").getJSONObject(0);
        AppDriver.waitForText(items, voice.getString("description"));

        // a voice: the dialog shows its text and plays; the toggle stops it
        ListView voices = items.findViewById(R.id.voiceListView);
        voices.performItemClick(voices.getChildAt(0), 0, 0);
        AppDriver.waitForText(items, voice.getString("description"));
        ImageView toggle = (ImageView) AppDriver.find(items, R.id.playStopToggleIV);
        // The toggle's drawable level gives the state the test polls: 2 while playing and 0 once
        // stopped.
        AppDriver.waitFor("playing", () -> toggle.getDrawable().getLevel() == 2);
        toggle.performClick();
        AppDriver.waitFor("stopped", () -> toggle.getDrawable().getLevel() == 0);
        AppDriver.click(items, R.id.closeIB);

        // a wallpaper: the viewer saves the served image to storage
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.widget.GridView wallpapers = items.findViewById(R.id.wallpaperGridView);
        wallpapers.performItemClick(wallpapers.getChildAt(0), 0, 0);
        AppDriver.idle();
        AppDriver.click(items, R.id.saveButton);
        AppDriver.waitFor("save toast", () -> items.getString(R.string.toast_myitem_complete_save).equals(ShadowToast.getTextOfLatestToast()));
        // The first row in Downloads is taken as the saved file, and its bytes must equal the
        // image served at item_uri.
        try (android.database.Cursor row = items.getContentResolver().query(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[] {android.provider.MediaStore.Downloads._ID}, null, null, null)) {
            assertTrue(row.moveToFirst());
            android.net.Uri saved = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, row.getLong(0));
            try (InputStream in = items.getContentResolver().openInputStream(saved)) {
                assertArrayEquals(fetch(wallpaper.getString("item_uri")), in.readAllBytes());
            }
        }

        // a ticket opens its page in the app's browser
        JSONObject ticket = api("myitem?type=6&limit=3&lng_type=1").getJSONArray("data").getJSONObject(0);
        android.widget.GridView tickets = items.findViewById(R.id.ticketGridView);
        tickets.performItemClick(tickets.getChildAt(0), 0, 0);
        // A ticket tap starts the web view screen directly on the activity, with item_uri in the
        // URL extra.
        android.content.Intent web = shadowOf(items).getNextStartedActivity();
        assertEquals(jp.quameto.anitrip.activity.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ticket.getString("item_uri"), web.getStringExtra("URL"));

        // a voice asked for by id is fetched; an unknown id shows an error and closes
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) items).getSupportFragmentManager();
        // Opens the voice dialog from the item id alone, so the dialog must fetch the item and
        // show its description.
        app.dialog2.VoiceTextDialogFragment.showDialogByItemId(voice.getInt("id"), fm);
        AppDriver.waitForText(items, voice.getString("description"));
        AppDriver.click(items, R.id.closeIB);
        // An id the server does not hold must produce the error toast.
        app.dialog2.VoiceTextDialogFragment.showDialogByItemId(999999, fm);
        AppDriver.waitFor("error toast", () -> items.getString(R.string.voice_dialog_error).equals(ShadowToast.getTextOfLatestToast()));

        // "more" voices: the full list on its own screen
        drainStarted(items);
        AppDriver.click(items, R.id.voiceMoreButton);
        // The wait peeks, which leaves the intent in place for follow to take.
        AppDriver.waitFor("voices fetched", () -> shadowOf(items).peekNextStartedActivity() != null);
        Activity allVoices = AppDriver.follow(items, MyVoicesActivity.class);
        AppDriver.waitForText(allVoices, voice.getString("description"));

        // "more" wallpapers and tickets: every owned one, the wallpaper viewer from there too
        drainStarted(items);
        AppDriver.click(items, R.id.wallpaperMoreButton);
        AppDriver.waitFor("wallpapers fetched", () -> shadowOf(items).peekNextStartedActivity() != null);
        Activity allWallpapers = AppDriver.follow(items, MyWallpapersActivity.class);
        android.widget.GridView grid = allWallpapers.findViewById(R.id.gridView);
        // The call without a limit lists every owned wallpaper, and the grid must hold exactly
        // that many.
        assertEquals(api("myitem?type=2&lng_type=1").getJSONArray("data").length(), grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppDriver.idle();
        // Tapping a wallpaper in the full grid opens the same viewer with its save button.
        assertTrue(AppDriver.find(allWallpapers, R.id.saveButton) != null);
        AppDriver.click(items, R.id.ticketMoreButton);
        Activity allTickets = AppDriver.follow(items, MyTicketsActivity.class);
        AppDriver.waitForText(allTickets, ticket.getString("title"));

        // recently used AR items, grouped by title
        AppDriver.click(items, R.id.arMoreButton);
        Activity ars = AppDriver.follow(items, MyArGridActivity.class);
        // Only the title of the first recently used AR entry is checked on the grid screen.
        JSONObject ar = api("lastuseditem?type=3&offset=0&limit=30&lng_type=1&User_id=1").getJSONArray("data").getJSONObject(0);
        AppDriver.waitForText(ars, ar.getString("title"));
    }

    @Test
    public void accountSettingsShowsAuthCodeRestoresAndResets() throws Exception {
        Activity settings = fromDrawer(R.id.drawerAccountSettingsButton);
        assertEquals(AccountSettingTopActivity.class, settings.getClass());
        AppDriver.waitForText(settings, me().getString("name"));

        AppDriver.click(settings, R.id.authIdAndCodeButton);
        // The auth dialog must show both the id and the code held by AppDriver.
        AppDriver.waitForText(settings, AppDriver.AUTH_ID);
        AppDriver.waitForText(settings, AppDriver.AUTH_CODE);
        AppDriver.click(settings, R.id.closeButton);

        // Restore asks for confirmation, then shows a finish message that is also dismissed with
        // the positive button.
        AppDriver.click(settings, R.id.restoreArButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitForText(settings, settings.getString(R.string.dialog_accountsetting_message_restore_finish));
        answer(DialogInterface.BUTTON_POSITIVE);
        // the item store holds the user's AR items again
        JSONArray ars = api("myitem?type=3&lng_type=1").getJSONArray("data");
        // The local Realm item store must hold as many AR items as the API lists, with the same
        // first id.
        java.util.List<app.model.ArDetail> held = new app.download.RealmStoreFactory(ButaimeguriApplication.getRealm())
                .create(settings).loadAll().getItems();
        assertEquals(ars.length(), held.size());
        assertEquals(ars.getJSONObject(0).getInt("id"), held.get(0).getId());
        settings.onBackPressed();
        // Back from account settings must leave result code 5.
        assertEquals(5, shadowOf(settings).getResultCode());
    }

    /**
     * Depth-first search in child order for the first WebView under a view; returns null when none
     * is found.
     */
    private static android.webkit.WebView webView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void snsLinkGoesThroughTheSignInPageAndReportsItsResult() throws Exception {
        Activity settings = fromDrawer(R.id.drawerAccountSettingsButton);
        AppDriver.waitForText(settings, me().getString("name"));
        // updated_at is captured so that a larger value later proves the server changed the user
        // by linking.
        long updated = me().getLong("updated_at");

        // the linked user picks "link another account", then the service to sign up with
        AppDriver.click(settings, R.id.snsLoginButton);
        choose(1);
        choose(0);
        android.content.Intent auth = shadowOf(settings).getNextStartedActivity();
        String page = auth.getStringExtra("URL");
        // The sign-in page URL must start with the base API URL's signup path for the chosen
        // service.
        assertTrue(page, page.startsWith(ButaimeguriApplication.getBaseApiUrl() + "anitrip/twitter/signup"));

        // the sign-in page links the account and sends the browser on to the callback
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header of the server's reply gives the
        // callback URL; reading the header sends the request.
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        Activity browser = AppDriver.launch(jp.quameto.anitrip.activity.WebViewActivity.class, auth);
        android.webkit.WebView web = webView(browser.getWindow().getDecorView());
        // Reporting the callback URL as a page start must make the web view screen finish with
        // RESULT_OK and a result intent.
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The browser's result is handed back to settings for its own start intent, as the
        // platform would deliver it.
        shadowOf(settings).receiveResult(auth, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        AppDriver.idle();
        assertTrue(me().getLong("updated_at") > updated);

        // an account used by someone else is reported
        AppDriver.click(settings, R.id.snsLoginButton);
        choose(1);
        choose(0);
        auth = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(auth, Activity.RESULT_OK,
                new android.content.Intent().putExtra("RESULT_URL", page + "/result?result=-41"));
        AppDriver.idle();
        AppDriver.waitForText(settings, settings.getString(R.string.alert_error_api_response_already_account_used));
    }

    @Test
    public void snsSignUpLinksTheAccountOfAUserWithoutOne() throws Exception {
        // Switches the sign-in to user 5 with another test's helper; this screen is launched
        // directly, not from the drawer.
        jp.quameto.anitrip.activity.coin.CoinTest.signInAsUserFive();
        Activity settings = AppDriver.launch(AccountSettingTopActivity.class);
        AppDriver.waitForText(settings, "さくら");

        // "Sign up with Twitter": the page signs the account up, and the app copies it for linking
        AppDriver.click(settings, R.id.snsLoginButton);
        choose(0);
        // Another test's helper walks the sign-in page and returns its result to settings.
        jp.quameto.anitrip.activity.firstboot.SignInTest.browseSnsPage(settings);
        AppDriver.waitForText(settings, settings.getString(R.string.dialog_message_sns_setting_1));
        AppDriver.click(settings, R.id.acceptButton);
        AppDriver.waitFor("the linked account", () -> {
            try {
                // Checked exceptions from api are rethrown as AssertionError inside the polled
                // condition.
                return !api("user?id=5").getJSONArray("data").getJSONObject(0).isNull("twitter_account");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject user = api("user?id=5").getJSONArray("data").getJSONObject(0);
        assertEquals(1, user.getInt("hasLoginAccount"));
        // After the link, the login account and the linked account must be the same value.
        assertEquals(user.getString("login_account"), user.getString("twitter_account"));

        // the screen now offers the linked account's choices, not sign-up
        settings = AppDriver.launch(AccountSettingTopActivity.class);
        AppDriver.waitForText(settings, "さくら");
        AppDriver.click(settings, R.id.snsLoginButton);
        // The menu now shows the first entry of the change-login array rather than the sign-up
        // choice.
        AppDriver.waitForText(settings, settings.getResources().getStringArray(R.array.account_setting_change_login)[0]);
    }

    @Test
    public void resetClearsUserAndReturnsToStart() {
        Activity settings = fromDrawer(R.id.drawerAccountSettingsButton);
        // An open purchase and a coin expiry are stored first so that the reset can be seen to
        // clear both.
        app.coin.IabTransactionDataStore purchases = new app.coin.IabTransactionDataStore(settings);
        purchases.saveOpenedTransaction(new jp.quameto.anitrip.entity.serializable.IabOpenedTransaction(701, "coin_120", "t1"));
        app.coin.CoinExpiryChecker expiry = new app.coin.CoinExpiryChecker(settings, new java.util.Date());
        expiry.saveExpirationDate(new java.util.Date());
        // cancel keeps everything
        AppDriver.click(settings, R.id.transferButton);
        // The negative button must leave the user signed in.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ButaimeguriApplication.isLoggedIn());
        AppDriver.click(settings, R.id.transferButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ButaimeguriApplication.isLoggedIn());
        assertTrue(purchases.getOpenedTransactions().isEmpty());
        assertEquals(null, expiry.loadExpirationDate());
        // After the reset, settings starts the startup screen, which must go on to the welcome
        // screen.
        Activity startup = AppDriver.follow(settings, StartupActivity.class);
        AppDriver.follow(startup, WelcomeActivity.class);
    }

    @Test
    public void appSettingsPersistAndAreReadBack() {
        Activity settings = fromDrawer(R.id.drawerAppSettingsButton);
        assertEquals(AppSettingActivity.class, settings.getClass());
        boolean shared = ButaimeguriApplication.isSettingEnabled("default_shared");
        boolean notify = ButaimeguriApplication.isSettingEnabled("checkin_notification");
        // the switch shows default_shared, so its label names public posts
        assertTrue(shared);
        assertEquals("Public posts", text(settings, R.id.settingPrivateButton));
        // getCreatedFromResId tells which drawable resource the image view was given.
        assertEquals(R.drawable.check_on, shadowOf(((ImageView) settings.findViewById(R.id.settingPrivateImageView)).getDrawable()).getCreatedFromResId());
        AppDriver.click(settings, R.id.settingPrivateButton);
        // Each tap flips the stored setting, so it must read as the opposite of its starting
        // value.
        assertEquals(!shared, ButaimeguriApplication.isSettingEnabled("default_shared"));
        AppDriver.click(settings, R.id.settingCheckinNotificationButton);
        assertEquals(!notify, ButaimeguriApplication.isSettingEnabled("checkin_notification"));

        AppDriver.click(settings, R.id.settingGpsFrequencyButton);
        choose(1);
        // The shown label is the array entry at the chosen position, and LocationSettings must
        // report that index as the id.
        String chosen = settings.getResources().getStringArray(R.array.app_setting_gps_frequency)[1];
        assertEquals(chosen, ((android.widget.TextView) settings.findViewById(R.id.settingGpsFrequencyTextView)).getText().toString());
        // the map and the near-spot list start their location updates with these
        assertEquals(1, app.util.LocationSettings.INSTANCE.getFrequency(settings).getId());
        AppDriver.click(settings, R.id.settingGpsAccuracyButton);
        choose(0);
        assertEquals(0, app.util.LocationSettings.INSTANCE.getAccuracy(settings).getId());
        boolean push = ButaimeguriApplication.isNotificationAccepted();
        AppDriver.click(settings, R.id.settingPushNotificationButton);
        assertEquals(!push, ButaimeguriApplication.isNotificationAccepted());

        // a new screen shows the stored values
        Activity again = AppDriver.launch(AppSettingActivity.class);
        assertEquals(chosen, ((android.widget.TextView) again.findViewById(R.id.settingGpsFrequencyTextView)).getText().toString());
        Drawable shown = ((ImageView) again.findViewById(R.id.settingCheckinNotificationImageView)).getDrawable();
        assertEquals(notify ? R.drawable.check_off : R.drawable.check_on, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void profileSettingsSavesEditsAndProfileShowsThem() throws Exception {
        Activity account = fromDrawer(R.id.drawerAccountSettingsButton);
        AppDriver.click(account, R.id.changeProfileButton);
        Activity edit = AppDriver.follow(account, ProfileSettingActivity.class);
        // Waits for the server's profile to fill the name field, so the typed edits go over the
        // loaded values.
        AppDriver.waitFor("profile loaded", () -> "あおい".equals(((android.widget.EditText) edit.findViewById(R.id.userNameEditText)).getText().toString()));
        AppDriver.type(edit, R.id.userNameEditText, "あおい２");
        AppDriver.type(edit, R.id.userProfileEditText, "海の見える坂が好き。");
        AppDriver.click(edit, R.id.doneButton);
        AppDriver.waitFor("saved", () -> {
            try {
                return "あおい２".equals(me().getString("name"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject user = me();
        assertEquals("海の見える坂が好き。", user.getString("profile"));
        // The birthday was not edited, so the seeded value must survive the save.
        assertEquals("1995-04-01", user.getString("birthday"));

        // Opens user 1's profile directly to see the saved text.
        Activity profile = AppDriver.launch(ProfileActivity.class, ProfileActivity.Companion.createIntent(edit, 1));
        AppDriver.waitForText(profile, "海の見える坂が好き。");
    }

    @Test
    public void profileSettingsEditsAreaGenderBirthdayAndAsksBeforeLeaving() throws Exception {
        Activity account = fromDrawer(R.id.drawerAccountSettingsButton);

        // the area list answers after the profile: back from the untouched editor leaves without asking
        CountDownLatch profileShown = new CountDownLatch(1);
        // AppDriver.route installs a ProxySelector tied to the latch for /areacode and returns the
        // one it replaced, which the finally block puts back so later requests are not held.
        ProxySelector direct = AppDriver.route("/areacode", profileShown, Proxy.NO_PROXY);
        try {
            AppDriver.click(account, R.id.changeProfileButton);
            Activity untouched = AppDriver.follow(account, ProfileSettingActivity.class);
            AppDriver.waitFor("profile loaded", () -> text(untouched, R.id.userNameEditText).equals("あおい"));
            // Releasing the latch only after the name shows makes the area list arrive after the
            // profile.
            profileShown.countDown();
            String none = untouched.getString(R.string.textview_firstboot_signup_none);
            // Back is pressed only once the area is named, so a late fill must not count as an
            // edit that makes the editor ask before leaving.
            AppDriver.waitFor("area named", () -> !text(untouched, R.id.userAreaButton).equals(none));
            untouched.onBackPressed();
            AppDriver.idle();
            assertTrue(untouched.isFinishing());
        } finally {
            ProxySelector.setDefault(direct);
        }

        AppDriver.click(account, R.id.changeProfileButton);
        Activity edit = AppDriver.follow(account, ProfileSettingActivity.class);
        AppDriver.waitFor("profile loaded", () -> text(edit, R.id.userNameEditText).equals("あおい"));

        // an empty name is refused with a message
        AppDriver.type(edit, R.id.userNameEditText, "");
        AppDriver.click(edit, R.id.doneButton);
        assertTrue(alert().isShowing());
        AppDriver.waitForText(edit, edit.getString(R.string.dialog_error_message_name_empty));
        answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.type(edit, R.id.userNameEditText, "あおい");

        AppDriver.click(edit, R.id.userAreaButton);
        ListView areas = (ListView) AppDriver.find(edit, R.id.listView);
        JSONObject area = api("areacode?lng_type=1").getJSONArray("data").getJSONObject(2);
        // Row 0 is the none entry, so the API's entry at index 2 sits at row 3: the row is the API
        // index plus one.
        int row = 3; // after the "none" row
        areas.performItemClick(areas.getChildAt(row), row, row);
        AppDriver.idle();
        AppDriver.click(edit, R.id.userGenderButton);
        // Gender position 1 is later matched against getGenderValues()[1] on the server.
        choose(1);
        pickBirthday(edit, 2000, 6, 7);
        assertEquals("2000年7月7日", text(edit, R.id.birthdayButton));

        // leaving with edits asks first; cancel stays
        edit.onBackPressed();
        AppDriver.idle();
        AppDriver.waitForText(edit, edit.getString(R.string.dialog_message_profilesetting_confirm));
        // The negative button must keep the editor open with its edits.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());

        AppDriver.click(edit, R.id.doneButton);
        AppDriver.waitFor("saved", () -> {
            try {
                // optString gives an empty string for a missing birthday, so the wait keeps
                // polling until the save lands.
                return "2000-07-07".equals(me().optString("birthday"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject user = me();
        assertEquals(area.getInt("id"), user.getInt("AreaCode_id"));
        assertEquals(app.util.UserDataStore.getGenderValues()[1].intValue(), user.getInt("gender"));
    }

    @Test
    public void profileSettingsBirthdayPickerClosesWhenTheScreenIsRecreated() {
        AppDriver.signIn();
        // Built through a controller rather than the drawer so the same screen can be recreated.
        ActivityController<ProfileSettingActivity> controller = Robolectric.buildActivity(ProfileSettingActivity.class).setup();
        AppDriver.waitFor("profile loaded", () -> text(controller.get(), R.id.userNameEditText).equals("あおい"));
        AppDriver.click(controller.get(), R.id.birthdayButton);

        // rotated with the picker open: it closes, and a picker opened again sets the date
        controller.recreate();
        AppDriver.idle();
        ProfileSettingActivity turned = controller.get();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("DatePickerFragment"));
        AppDriver.waitFor("profile loaded", () -> text(turned, R.id.userNameEditText).equals("あおい"));
        pickBirthday(turned, 2000, 6, 7);
        assertEquals("2000年7月7日", text(turned, R.id.birthdayButton));
    }

    @Test
    public void profileSettingsTakeGenderAndDoneBeforeTheProfileLoads() {
        Activity account = fromDrawer(R.id.drawerAccountSettingsButton);
        AppDriver.waitForText(account, "あおい");
        CountDownLatch profileHeld = new CountDownLatch(1);
        // /user requests are held, so the editor is still empty when gender and done are tapped;
        // done must neither close the screen nor leave an alert showing.
        ProxySelector direct = AppDriver.route("/user", profileHeld, Proxy.NO_PROXY);
        try {
            AppDriver.click(account, R.id.changeProfileButton);
            Activity edit = AppDriver.follow(account, ProfileSettingActivity.class);
            AppDriver.click(edit, R.id.userGenderButton);
            choose(1);
            AppDriver.click(edit, R.id.doneButton);
            assertFalse(edit.isFinishing());
            assertFalse(alert().isShowing());
            profileHeld.countDown();
            AppDriver.waitFor("profile loaded", () -> text(edit, R.id.userNameEditText).equals("あおい"));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void debugSettingsSwitchServerAndSetDummyLocation() {
        // The debug property is set before the drawer opens; stopServer clears it.
        System.setProperty("butaimeguri.debug", "true");
        Activity debug = fromDrawer(R.id.debugMenuButton);
        assertEquals(DebugPreferenceActivity.class, debug.getClass());

        AppDriver.click(debug, R.id.settingDummyLocationButton);
        choose(1);
        assertEquals(jp.quameto.anitrip.AppConstants.Area.values()[1].getLabel(), text(debug, R.id.settingDummyLocationTextView));
        // With a dummy area chosen, getLocationOrOverride(null) must return that area's location.
        android.location.Location fix = app.util.LocationOverride.getLocationOrOverride(null);
        assertEquals(jp.quameto.anitrip.AppConstants.Area.values()[1].getLocation().getLatitude(), fix.getLatitude(), 1e-9);
        // the screens' location source now reports the dummy location instead of the device's fix
        android.location.LocationManager gps = AppDriver.app().getSystemService(android.location.LocationManager.class);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // A last known GPS fix is set at other coordinates, yet the view model must report the
        // dummy longitude.
        shadowOf(gps).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, app.util.LocationOverride.createLocation(35.32, 139.548));
        app.player2.LocationViewModel source = new app.player2.LocationViewModel(debug);
        source.startLocationUpdates(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY, 1000);
        assertEquals(fix.getLongitude(), source.getLocation().getValue().getLongitude(), 1e-9);
        AppDriver.click(debug, R.id.settingDebugCheckinButton);

        AppDriver.click(debug, R.id.settingServerPreferenceButton);
        choose(jp.quameto.anitrip.AppConstants.ApiServer.Stage.ordinal());
        // The stored choices are read from the application only after the screen is paused.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(debug);
        AppDriver.idle();
        assertEquals(jp.quameto.anitrip.AppConstants.Area.values()[1], ButaimeguriApplication.getApiSettings().getDummyLocation());
        assertTrue(ButaimeguriApplication.getApiSettings().isLocationCheckDisabled());
        assertEquals(jp.quameto.anitrip.AppConstants.ApiServer.Stage, ButaimeguriApplication.getApiServer());
        // Switching server must sign the user out and start the startup screen.
        assertFalse(ButaimeguriApplication.isLoggedIn());
        assertEquals(StartupActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutAppAndRelatedServicesOpenFromDrawer() throws Exception {
        Activity about = fromDrawer(R.id.drawerAboutAppButton);
        assertEquals(AboutAppActivity.class, about.getClass());
        // The expected version text is built from the installed package's versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        AppDriver.waitForText(about, about.getString(R.string.text_app_version, version));
        AppDriver.click(about, R.id.termsOfUseButton);
        android.content.Intent terms = shadowOf(about).getNextStartedActivity();
        // Terms open with a URL under the API URL.
        assertTrue(terms.getStringExtra("URL").startsWith(ButaimeguriApplication.getApiUrl()));

        // Home is launched again through the startup screen; the sign-in from fromDrawer is still
        // in place.
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        top.findViewById(R.id.drawerRelatedServiceButton).performClick();
        AppDriver.idle();
        Activity related = AppDriver.follow(top, RelatedServiceListActivity.class);
        ListView services = related.findViewById(R.id.listView);
        // The list has one row for each SnsService value.
        assertEquals(jp.quameto.anitrip.AppConstants.SnsService.values().length, services.getCount());
        services.performItemClick(services.getChildAt(0), 0, 0);
        // Tapping the first row starts a market details intent for that service's package.
        assertEquals("market://details?id=" + jp.quameto.anitrip.AppConstants.SnsService.values()[0].getPackageName(),
                shadowOf(related).getNextStartedActivity().getDataString());

        // with no store app on the device the tap opens nothing and the list stays
        shadowOf(AppDriver.app()).checkActivities(true);
        services.performItemClick(services.getChildAt(0), 0, 0);
        assertFalse(related.isFinishing());
    }
}

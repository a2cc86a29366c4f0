package jp.quameto.anitrip.activity.userpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        // The session manager outlives the application of an earlier test with that test's cookie.
        app.user.CookieSessionManager.getInstance(AppDriver.app()).clearCookies();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("butaimeguri.debug");
    }

    /** Signs in, starts the app and taps the drawer entry; returns the screen it opens. */
    private Activity fromDrawer(int buttonId) {
        AppDriver.signIn();
        TopActivity top = AppDriver.follow(AppDriver.launch(StartupActivity.class), TopActivity.class);
        top.findViewById(buttonId).performClick();
        AppDriver.idle();
        return AppDriver.follow(top);
    }

    /** GET on the stand-in's API, as the signed-in user. */
    private JSONObject api(String pathAndQuery) throws Exception {
        return new JSONObject(new String(fetch("/1.2/" + pathAndQuery), StandardCharsets.UTF_8));
    }

    private byte[] fetch(String path) throws Exception {
        String url = path.startsWith("http") ? path : "http://127.0.0.1:" + server.port() + path;
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject me() throws Exception {
        return api("user?id=1").getJSONArray("data").getJSONObject(0);
    }

    /** The shown alert dialog (AlertDialog2, the choice lists). */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int position) {
        ListView list = alert().getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    private static void answer(int which) {
        alert().getButton(which).performClick();
        AppDriver.idle();
    }

    @Test
    public void profileShowsUserAndPointsByMonth() throws Exception {
        ProfileActivity profile = (ProfileActivity) fromDrawer(R.id.drawerUserIconLayout);
        JSONObject user = me();
        AppDriver.waitForText(profile, user.getString("name"));
        AppDriver.waitForText(profile, user.getString("profile"));
        AppDriver.waitForText(profile, profile.getString(R.string.meguri_point_total_textview, user.getLong("total_meguri_point")));
        // the photo tab lists the user's shared photos
        AppDriver.waitForText(profile, "石段の上から海が見えた。");

        AppDriver.click(profile, R.id.pointDetailButton);
        AppDriver.waitForText(profile, profile.getString(R.string.total_text));
    }

    @Test
    public void myPageShowsHistoryAndListsActionsOfOneType() throws Exception {
        Activity page = fromDrawer(R.id.drawerUserTopButton);
        assertEquals(MyPageTopActivity.class, page.getClass());
        JSONObject history = api("userhistory?User_id=1").getJSONObject("data").getJSONObject("history");
        AppDriver.waitForText(page, me().getString("name"));
        AppDriver.waitFor("counts", () -> ((android.widget.TextView) page.findViewById(R.id.userSeichiNowCountTextView))
                .getText().toString().equals(String.valueOf(history.optInt("seichinowNum"))));

        AppDriver.click(page, R.id.userSeichiNowCountLinearLayout);
        Activity list = AppDriver.follow(page, MyActionListActivity.class);
        JSONArray photos = api("action?User_id=1&type=2&offset=0&limit=50&lng_type=1").getJSONArray("data");
        AppDriver.waitForText(list, photos.getJSONObject(photos.length() - 1).getString("comment"));
    }

    @Test
    public void myItemsListsOwnedItemsPlaysVoiceAndSavesWallpaper() throws Exception {
        Activity items = fromDrawer(R.id.drawerMyItemButton);
        assertEquals(MyItemActivity.class, items.getClass());
        JSONObject voice = api("myitem?type=1&limit=3&lng_type=1").getJSONArray("data").getJSONObject(0);
        JSONObject wallpaper = api("myitem?type=2&limit=3&lng_type=1").getJSONArray("data").getJSONObject(0);
        AppDriver.waitForText(items, voice.getString("description"));

        // a voice: the dialog shows its text and plays; the toggle stops it
        ListView voices = items.findViewById(R.id.voiceListView);
        voices.performItemClick(voices.getChildAt(0), 0, 0);
        AppDriver.waitForText(items, voice.getString("description"));
        ImageView toggle = (ImageView) AppDriver.find(items, R.id.playStopToggleIV);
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
        try (android.database.Cursor row = items.getContentResolver().query(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[] {android.provider.MediaStore.Downloads._ID}, null, null, null)) {
            assertTrue(row.moveToFirst());
            android.net.Uri saved = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, row.getLong(0));
            try (InputStream in = items.getContentResolver().openInputStream(saved)) {
                assertArrayEquals(fetch(wallpaper.getString("item_uri")), in.readAllBytes());
            }
        }

        // recently used AR items, grouped by title
        AppDriver.click(items, R.id.arMoreButton);
        Activity ars = AppDriver.follow(items, MyArGridActivity.class);
        JSONObject ar = api("lastuseditem?type=3&offset=0&limit=30&lng_type=1&User_id=1").getJSONArray("data").getJSONObject(0);
        AppDriver.waitForText(ars, ar.getString("title"));
    }

    @Test
    public void accountSettingsShowsAuthCodeRestoresAndResets() throws Exception {
        Activity settings = fromDrawer(R.id.drawerAccountSettingsButton);
        assertEquals(AccountSettingTopActivity.class, settings.getClass());
        AppDriver.waitForText(settings, me().getString("name"));

        AppDriver.click(settings, R.id.authIdAndCodeButton);
        AppDriver.waitForText(settings, AppDriver.AUTH_ID);
        AppDriver.waitForText(settings, AppDriver.AUTH_CODE);
        AppDriver.click(settings, R.id.closeButton);

        AppDriver.click(settings, R.id.restoreArButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitForText(settings, settings.getString(R.string.dialog_accountsetting_message_restore_finish));
        answer(DialogInterface.BUTTON_POSITIVE);
        settings.onBackPressed();
        assertEquals(5, shadowOf(settings).getResultCode());
    }

    @Test
    public void resetClearsUserAndReturnsToStart() {
        Activity settings = fromDrawer(R.id.drawerAccountSettingsButton);
        AppDriver.click(settings, R.id.transferButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ButaimeguriApplication.isLoggedIn());
        Activity startup = AppDriver.follow(settings, StartupActivity.class);
        AppDriver.follow(startup, WelcomeActivity.class);
    }

    @Test
    public void appSettingsPersistAndAreReadBack() {
        Activity settings = fromDrawer(R.id.drawerAppSettingsButton);
        assertEquals(AppSettingActivity.class, settings.getClass());
        boolean shared = ButaimeguriApplication.isSettingEnabled("default_shared");
        boolean notify = ButaimeguriApplication.isSettingEnabled("checkin_notification");
        AppDriver.click(settings, R.id.settingPrivateButton);
        assertEquals(!shared, ButaimeguriApplication.isSettingEnabled("default_shared"));
        AppDriver.click(settings, R.id.settingCheckinNotificationButton);
        assertEquals(!notify, ButaimeguriApplication.isSettingEnabled("checkin_notification"));

        AppDriver.click(settings, R.id.settingGpsFrequencyButton);
        choose(1);
        String chosen = settings.getResources().getStringArray(R.array.app_setting_gps_frequency)[1];
        assertEquals(chosen, ((android.widget.TextView) settings.findViewById(R.id.settingGpsFrequencyTextView)).getText().toString());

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
        assertEquals("1995-04-01", user.getString("birthday"));

        Activity profile = AppDriver.launch(ProfileActivity.class, ProfileActivity.Companion.createIntent(edit, 1));
        AppDriver.waitForText(profile, "海の見える坂が好き。");
    }
}

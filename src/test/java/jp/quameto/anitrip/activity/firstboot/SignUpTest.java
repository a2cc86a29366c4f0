/*
 * Drives sign-up under Robolectric against a backend server that runs for each test, from the
 * welcome screen through the register screen, area list and title choice to the startup screen,
 * which must open the top screen. Success is checked both in the app, through the current user,
 * and on the server, through JSON read by TransferTest.get and assertOnlyFavourite. Moves between
 * screens reuse SignInTest.next and browseSnsPage. openRegister brings each test to the register
 * screen. pickIcon answers the icon's document picker with a generated PNG served through the
 * nested MediaStoreProvider, whose static path must be set before the provider is created.
 */
package jp.quameto.anitrip.activity.firstboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.Area;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.activity.TopActivity;
import jp.quameto.anitrip.adapter.SelectInterestAdapter;

/** J2: sign up from the welcome screen to home. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        // Notification posting is granted before every test, so no step finds it denied.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signsUpWithNameAreaAndFavouriteTitle() throws Exception {
        RegisterUserInfoActivity register = openRegister();
        AppDriver.type(register, R.id.userNameEditText, "Hanako");
        pickIcon(register);
        AppDriver.click(register, R.id.userAreaButton);
        // The area list fills asynchronously; waiting for 東京都 to appear makes sure the list has
        // rows before the scan walks it.
        AppDriver.waitForText(register, "東京都");
        ListView areas = (ListView) AppDriver.find(register, R.id.listView);
        int tokyo = 0;
        while (!((Area) areas.getItemAtPosition(tokyo)).getArea().equals("東京都")) tokyo++;
        areas.performItemClick(null, tokyo, tokyo);
        AppDriver.idle();
        AppDriver.click(register, R.id.createAccountButton);
        SelectInterestActivity select = SignInTest.next(register, SelectInterestActivity.class);
        RecyclerView titles = (RecyclerView) AppDriver.find(select, R.id.titleListView);
        // The titles come from the server, so the recycler has no children until they arrive. The
        // first item's tag id is read from the adapter before its view is tapped.
        AppDriver.waitFor("titles", () -> titles.getChildCount() > 0);
        int chosen = ((SelectInterestAdapter) titles.getAdapter()).getItem(0).getTagId();
        titles.getChildAt(0).performClick();
        AppDriver.click(select, R.id.nextButton);
        StartupActivity startup = SignInTest.next(select, StartupActivity.class);
        // follow(startup), given no class, returns whatever the startup screen launched, and that
        // must be the top screen.
        assertEquals(TopActivity.class, AppDriver.follow(startup).getClass());

        int id = ButaimeguriApplication.getCurrentUser().getId();
        JSONObject user = TransferTest.get("user?id=" + id).getJSONArray("data").getJSONObject(0);
        assertEquals("Hanako", user.getString("name"));
        // For the 東京都 row picked above, the server must store area code 13.
        assertEquals(13, user.getInt("AreaCode_id"));
        // The path shows that the icon chosen in pickIcon reached the server's upload files.
        assertTrue(user.getString("image_uri").contains("/files/upload/"));
        assertEquals(1, TransferTest.get("eula?device=16&lng_type=1").getJSONArray("data").getJSONObject(0).getInt("checked"));
        // the session's favourites, as the stand-in stored them
        TransferTest.assertOnlyFavourite(chosen);
    }

    @Test
    public void refusesUnacceptedTermsAndEmptyOrLongName() throws Exception {
        Activity welcome = AppDriver.start();
        AppDriver.click(welcome, R.id.signUpButton);
        // With the terms toggle left off, the sign-up tap shows the license dialog and starts
        // nothing.
        AppDriver.waitForText(welcome, welcome.getString(R.string.dialog_firstboot_firstboot_license));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        // The terms link opens the stand-in's terms page.
        TextView license = (TextView) AppDriver.find(welcome, R.id.signUpAcceptLicenseText);
        ((Spanned) license.getText()).getSpans(0, license.length(), ClickableSpan.class)[0].onClick(license);
        // getNextStartedActivity takes the intent that the terms link started, and its URL extra
        // must answer 200 from the server.
        String terms = shadowOf(welcome).getNextStartedActivity().getStringExtra("URL");
        assertEquals(200, ((HttpURLConnection) new URL(terms).openConnection()).getResponseCode());

        RegisterUserInfoActivity register = openRegister();
        AppDriver.click(register, R.id.createAccountButton);
        AppDriver.waitForText(register, register.getString(R.string.dialog_error_message_name_empty));
        // The text is 17 characters long and draws the name-too-long dialog; after both refusals
        // there is still no next screen and no login.
        AppDriver.type(register, R.id.userNameEditText, "A name of sixteen");
        AppDriver.click(register, R.id.createAccountButton);
        AppDriver.waitForText(register, register.getString(R.string.dialog_error_message_name_max));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertFalse(ButaimeguriApplication.isLoggedIn());
    }

    @Test
    public void linksTwitterOnTheSnsStepAndCopiesItForSignIn() throws Exception {
        RegisterUserInfoActivity register = openRegister();
        AppDriver.type(register, R.id.userNameEditText, "Ren");
        AppDriver.click(register, R.id.createAccountButton);
        SignInTest.next(register, SelectInterestActivity.class);
        // Sign-up has created the user by the time the interest screen opens, and its id keys the
        // server lookups below.
        int id = ButaimeguriApplication.getCurrentUser().getId();

        ConnectSnsActivity sns = AppDriver.launch(ConnectSnsActivity.class);
        // the screen loads the user first, behind its progress dialog
        AppDriver.waitFor("the user's profile",
                () -> sns.getSupportFragmentManager().findFragmentByTag("ConnectSnsFragment") == null);
        AppDriver.click(sns, R.id.connectTwitterButton);
        SignInTest.browseSnsPage(sns);
        AppDriver.waitForText(sns, sns.getString(R.string.dialog_message_sns_setting_2));
        AppDriver.click(sns, R.id.acceptButton);
        // The link is saved asynchronously, so the server is polled until the user reports
        // hasLoginAccount 1. The checked exception from get is rethrown as an AssertionError
        // because the condition cannot throw it.
        AppDriver.waitFor("login account", () -> {
            try {
                return TransferTest.get("user?id=" + id).getJSONArray("data").getJSONObject(0).optInt("hasLoginAccount") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject user = TransferTest.get("user?id=" + id).getJSONArray("data").getJSONObject(0);
        // The server names the linked account after the user id; for user 5 it would be "@user5".
        assertEquals("@user" + id, user.getString("login_account"));
    }

    /** Taps the icon and picks a photo in the document picker that the screen opened. */
    private static void pickIcon(Activity screen) throws Exception {
        // Read permission is granted before the tap, and the intent the tap started is taken and
        // must be ACTION_OPEN_DOCUMENT.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.click(screen, R.id.userIconImageView);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // the device's photo: a file that the media store knows, opened as a document
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 ARGB bitmap, compressed to PNG at quality 100, gives the picker a real image
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set before the provider is created, because every query answers with it.
        MediaStoreProvider.path = file.getPath();
        // Creating the provider under the media store's authority routes the app's media store
        // queries to MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The document uri is served from the file's bytes. The picker result then carries that
        // uri with RESULT_OK, and idle lets the screen handle it.
        shadowOf(screen.getContentResolver()).registerInputStream(document, new FileInputStream(file));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        AppDriver.idle();
    }

    /** The device's media store: every image it is asked for lies at the one path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric builds reads the value pickIcon set;
         * all tests in the class share it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers with one row whose only value is the path, whatever the uri or selection, so
            // the caller's projection is expected to name a single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, which matches the file written by pickIcon.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Welcome (terms accepted) -> sign up. */
    private static RegisterUserInfoActivity openRegister() {
        Activity welcome = AppDriver.start();
        // The app must start on the welcome screen.
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // The terms are accepted before the sign-up tap; refusesUnacceptedTermsAndEmptyOrLongName
        // shows that without this the tap only opens the license dialog.
        AppDriver.click(welcome, R.id.signUpAcceptLicenseToggleButton);
        AppDriver.click(welcome, R.id.signUpButton);
        return SignInTest.next(welcome, RegisterUserInfoActivity.class);
    }
}

/*
 * Carries an account that signed in with auth id and code through the transfer steps
 * (confirmation, profile, titles, SNS, notification, completion) to the top screen, then checks
 * the stored user on the server. The test builds the titles screen itself through an
 * ActivityController so it can recreate that screen while AppDriver.route holds back the
 * favourites request. A listener on the app's request queue counts when that request finishes.
 * pick and listIn find a row in a dialog's list. get and assertOnlyFavourite read the server's
 * JSON directly, and SignUpTest uses them too.
 */
package jp.quameto.anitrip.activity.firstboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;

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

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.Place;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.activity.TopActivity;

/** J5 with J4's profile input: an account signed in on this device is carried over step by step. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void transfersTheAccountThroughProfileTitlesAndNotification() throws Exception {
        SignInActivity signIn = SignInTest.openSignIn();
        AppDriver.click(signIn, R.id.signinAuthIdButton);
        SignInWithAuthIdActivity authId = AppDriver.follow(signIn, SignInWithAuthIdActivity.class);
        SignInTest.enter(authId, AppDriver.AUTH_ID, AppDriver.AUTH_CODE);
        ConfirmImmigrationActivity confirm = SignInTest.next(authId, ConfirmImmigrationActivity.class);
        AppDriver.click(confirm, R.id.nextButton);

        InputProfileActivity profile = AppDriver.follow(confirm, InputProfileActivity.class);
        AppDriver.type(profile, R.id.userNameEditText, "Aoi");
        AppDriver.click(profile, R.id.userAreaButton);
        AppDriver.waitForText(profile, "北海道");
        // The area list appears in a dialog, so the row is picked in the latest dialog's list
        // rather than among the activity's views.
        pick(ShadowDialog.getLatestDialog(), "北海道");
        AppDriver.click(profile, R.id.nextButton);

        AppDriver.waitFor("the titles step", () -> shadowOf(profile).peekNextStartedActivity() != null);
        // Built from the started intent instead of followed, so the test holds the controller and
        // can recreate the screen later; setup takes it through create, start and resume.
        ActivityController<InputInterestActivity> screen =
                Robolectric.buildActivity(InputInterestActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        InputInterestActivity interest = screen.get();
        assertEquals("Aoi", ButaimeguriApplication.getCurrentUser().getName());
        ListView titles = (ListView) AppDriver.find(interest, R.id.titleListView);
        // Row 1 is the chosen title, and its tag id is kept to check the server's favourites at
        // the end.
        int chosen = ((Place) titles.getItemAtPosition(1)).getTagId();
        titles.performItemClick(titles.getChildAt(1), 1, titles.getItemIdAtPosition(1));

        // rotated before the favourites are answered: the old screen drops the answer, the new one goes on
        AtomicInteger answered = new AtomicInteger();
        // Counts finished favoritetitle requests, so the test can tell when the held request has
        // been answered.
        ButaimeguriApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("favoritetitle")) answered.incrementAndGet();
        });
        CountDownLatch rotated = new CountDownLatch(1);
        // route returns the previous proxy selector. It is restored in finally, so later requests,
        // including the retry below, go out directly.
        ProxySelector direct = AppDriver.route("/favoritetitle", rotated, Proxy.NO_PROXY);
        try {
            // The tap sends the favourites request, which waits on the latch. Recreating before
            // the count-down makes the answer arrive after the first screen is gone.
            AppDriver.click(interest, R.id.nextButton);
            screen.recreate();
            rotated.countDown();
            AppDriver.waitFor("the old screen's answer", () -> answered.get() == 1);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The old instance must not start the SNS step when its answer comes back; the recreated
        // instance then sends the request again and moves on.
        assertNull(shadowOf(interest).peekNextStartedActivity());
        AppDriver.click(screen.get(), R.id.nextButton);

        ConnectSnsActivity sns = SignInTest.next(screen.get(), ConnectSnsActivity.class);
        AppDriver.click(sns, R.id.nextButton);
        ConfirmNotificationActivity notification = AppDriver.follow(sns, ConfirmNotificationActivity.class);
        AppDriver.click(notification, R.id.allowNotifyButton);
        ConfirmCompletionActivity completion = AppDriver.follow(notification, ConfirmCompletionActivity.class);
        AppDriver.click(completion, R.id.nextButton);
        StartupActivity startup = SignInTest.next(completion, StartupActivity.class);
        assertEquals(TopActivity.class, AppDriver.follow(startup).getClass());

        JSONObject user = get("user?id=1").getJSONArray("data").getJSONObject(0);
        assertEquals("Aoi", user.getString("name"));
        // After picking 北海道 the server must store area code 1, and isConvert must read 2 once the
        // transfer is complete.
        assertEquals(1, user.getInt("AreaCode_id"));
        assertEquals(2, user.getInt("isConvert"));
        assertOnlyFavourite(chosen);
        assertTrue(ButaimeguriApplication.isNotificationAccepted());

        // once transferred, signing in again goes straight to the notification step, without the step icon
        SignInWithAuthIdActivity again = AppDriver.launch(SignInWithAuthIdActivity.class);
        SignInTest.enter(again, AppDriver.AUTH_ID, AppDriver.AUTH_CODE);
        ConfirmNotificationActivity skipped = SignInTest.next(again, ConfirmNotificationActivity.class);
        assertFalse(skipped.findViewById(R.id.step3Icon).isShown());
    }

    @Test
    public void completionGoesOnAfterAFailedProfileUpdate() throws Exception {
        SignInTest.openSignIn();
        // openSignIn starts the app, and AppDriver.signIn then gives it the session.
        AppDriver.signIn();
        ConfirmCompletionActivity completion = AppDriver.launch(ConfirmCompletionActivity.class);
        // Intents started during setup are forgotten, so waitForStarted below sees only what the
        // completion screen starts.
        AppDriver.forgetStarted();
        // the profile update cannot connect the first time: its path goes through a closed port
        ProxySelector direct = AppDriver.route("/user/1", new CountDownLatch(0), new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        try {
            AppDriver.click(completion, R.id.nextButton);
            String failed = completion.getString(R.string.toast_network_error_message);
            AppDriver.waitFor("the failed update", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The second tap runs with the direct route restored; it must start the startup screen,
        // and the server must record isConvert 2.
        AppDriver.click(completion, R.id.nextButton);
        assertEquals(StartupActivity.class, AppDriver.activityClass(AppDriver.waitForStarted()));
        assertEquals(2, get("user?id=1").getJSONArray("data").getJSONObject(0).getInt("isConvert"));
    }

    /** Taps the row with the text in the dialog's list. */
    static void pick(Dialog dialog, String text) {
        // The decor view is searched depth first for the first ListView. A row matches when
        // String.valueOf of its item equals the text, so the item's toString decides the match,
        // and the first match wins.
        ListView list = listIn(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // idle lets the dialog handle the click before the method returns.
                AppDriver.idle();
                return;
            }
        }
        // Reached only when no row's text matches.
        throw new AssertionError("no row " + text);
    }

    private static ListView listIn(View view) {
        // Returns null when the tree holds no ListView.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The session user's favourite titles, as the stand-in stored them, are the one chosen. */
    static void assertOnlyFavourite(int chosen) throws Exception {
        // Each title must be a favourite exactly when its Tag_id equals chosen. A missing
        // isfavorite counts as 0 through optInt, and every title that shares the chosen tag must
        // read 1.
        JSONArray places = get("title?lng_type=1").getJSONArray("data");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            assertEquals(place.getInt("Tag_id") == chosen ? 1 : 0, place.optInt("isfavorite"));
        }
    }

    static JSONObject get(String path) throws Exception {
        // The path is appended to the app's API base URL, and the whole body is parsed as one
        // UTF-8 JSON object; try-with-resources closes the stream.
        try (InputStream in = new URL(ButaimeguriApplication.getApiUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

/*
 * Drives the app's sign-in screens under Robolectric against a backend server that is started
 * before each test and stopped after it, from the welcome screen to the immigration confirmation.
 * openSignIn, next and enter are static so that the sign-up and transfer tests can reuse them.
 * next is the usual way from one screen to the screen it launches: it waits for the asynchronous
 * server answer before following the started intent. browseSnsPage fetches the SNS page over plain
 * HTTP, moves its cookie into the WebView cookie store, and reports the redirect to the page's
 * client.
 */
package jp.quameto.anitrip.activity.firstboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;

import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import backend.BackendServer;
import factory.LoaderFactory;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebViewActivity;

/** J3 and J4: signing in from the welcome screen with the auth id and code, or with an SNS account. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set by startServer before each test and stopped in stopServer after it.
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

    /** Welcome (terms accepted) -> sign in -> the sign-in choices. */
    static SignInActivity openSignIn() {
        Activity welcome = AppDriver.start();
        // The license toggle is set before the sign-in tap, so the welcome screen moves on instead
        // of asking for the terms.
        AppDriver.click(welcome, R.id.signUpAcceptLicenseToggleButton);
        AppDriver.click(welcome, R.id.signInButton);
        return next(welcome, SignInActivity.class);
    }

    /** Waits until the activity starts its next screen (after the stand-in answered) and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The condition only peeks, so the intent is still there for follow to take; the class's
        // simple name only labels the wait.
        AppDriver.waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return AppDriver.follow(from, expected);
    }

    /**
     * Types both fields and taps next, then returns the same screen so the call can be passed
     * straight to next. Empty strings are typed as they are, which lets the screen's own
     * empty-input check run.
     */
    static SignInWithAuthIdActivity enter(SignInWithAuthIdActivity screen, String id, String code) {
        AppDriver.type(screen, R.id.signInAuthIdEditText, id);
        AppDriver.type(screen, R.id.signInAuthCodeEditText, code);
        AppDriver.click(screen, R.id.nextButton);
        return screen;
    }

    @Test
    public void signsInWithAuthIdAndCode() {
        SignInActivity signIn = openSignIn();
        AppDriver.click(signIn, R.id.signinAuthIdButton);
        SignInWithAuthIdActivity authId = AppDriver.follow(signIn, SignInWithAuthIdActivity.class);

        // The server's account for AUTH_ID and AUTH_CODE is user 1, named あおい, and the test checks
        // it through the app's current user.
        next(enter(authId, AppDriver.AUTH_ID, AppDriver.AUTH_CODE), ConfirmImmigrationActivity.class);
        assertEquals(1, (int) ButaimeguriApplication.getCurrentUser().getId());
        assertEquals("あおい", ButaimeguriApplication.getCurrentUser().getName());
    }

    @Test
    public void authIdErrorsShowTheirDialogs() {
        SignInWithAuthIdActivity screen = AppDriver.launch(SignInWithAuthIdActivity.class);
        // An empty code is refused with the empty-input dialog.
        enter(screen, AppDriver.AUTH_ID, "");
        AppDriver.waitForText(screen, screen.getString(R.string.alert_error_auth_input_empty));

        // A valid id with the wrong code "13572468" draws the auth-error dialog.
        enter(screen, AppDriver.AUTH_ID, "13572468");
        AppDriver.waitForText(screen, screen.getString(R.string.alert_error_api_response_auth_error));
        // Account M10000004 with its code draws the suspended dialog.
        enter(screen, "M10000004", "11112222");
        AppDriver.waitForText(screen, screen.getString(R.string.alert_error_api_response_auth_suspended));
        // After all three refusals, no next screen has been started and the app has no login.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(ButaimeguriApplication.isLoggedIn());
    }

    @Test
    public void signsInWithTwitterThroughTheSignInPage() throws Exception {
        SignInActivity signIn = openSignIn();
        AppDriver.click(signIn, R.id.signinTwitterButton);
        browseSnsPage(signIn);
        next(signIn, ConfirmImmigrationActivity.class);
        assertEquals(1, (int) ButaimeguriApplication.getCurrentUser().getId());

        // the page's session carries a call that only the session answers: the user's auth id
        JSONObject[] answer = new JSONObject[1];
        LoaderHelper loader = LoaderFactory.getFactory().getDefaultLoaderHelper();
        loader.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            public void onSuccess(NetworkLoader requester, Request<JSONObject> request, JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(NetworkLoader requester, Request<JSONObject> request, Exception error) {
                // An error also fills the slot, which ends the wait at once, and the assertion
                // below prints it as its message.
                answer[0] = new JSONObject(java.util.Map.of("error", String.valueOf(error)));
            }
        });
        // The request goes through the app's default loader, and the answer's data.meguri_id must
        // equal AUTH_ID.
        loader.get("userauthentication", null);
        AppDriver.waitFor("userauthentication", () -> answer[0] != null);
        assertTrue(answer[0].toString(), answer[0].has("data"));
        assertEquals(AppDriver.AUTH_ID, answer[0].getJSONObject("data").getString("meguri_id"));
    }

    /**
     * Opens the SNS page that the activity started and plays the device's browser engine: loads
     * the page with the engine's cookies, keeps the page's cookie, tells the page's client where
     * it redirected, and hands the result back.
     */
    public static void browseSnsPage(Activity from) throws Exception {
        // The intent is peeked rather than taken, so the same request can be matched in
        // receiveResult at the end.
        Intent request = shadowOf(from).peekNextStartedActivity();
        WebViewActivity web = AppDriver.follow(from, WebViewActivity.class);
        WebView view = (WebView) AppDriver.find(web, R.id.webview);
        String page = shadowOf(view).getLastLoadedUrl();
        // the engine's cookies are its own, not the app's process-wide handler's
        CookieHandler.setDefault(null);
        // The connection is opened but not yet connected. The Cookie property must be set before
        // the first getHeaderField call, because that call connects and no request property can
        // change after it.
        HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are turned off, so the Set-Cookie and Location headers are read from this
        // response and not from the redirect target.
        http.setInstanceFollowRedirects(false);
        if (CookieManager.getInstance().getCookie(page) != null) {
            http.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        }
        if (http.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(page, http.getHeaderField("Set-Cookie"));
        }
        // Handing the redirect target to the WebView client is what must finish the WebView
        // screen, as the next line checks.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, http.getHeaderField("Location"));
        assertTrue(web.isFinishing());
        // Robolectric does not deliver the finished screen's result on its own. The result code
        // and intent are passed to the starter, and idle then runs the looper so the starter
        // handles them.
        shadowOf(from).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        AppDriver.idle();
    }
}

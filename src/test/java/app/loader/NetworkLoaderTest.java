/*
 * Runs the app's loaders against a BackendServer that is started on a free port before each test
 * and stopped after it. One test checks that an answer reaches the LoaderCallback and that a
 * refused request reports its result code through NetworkLoaderCallback. The other checks that a
 * progress dialog closes even when the answer arrives before the dialog is added. The callbacks
 * store what they receive in the test's fields, and waitFor polls those fields while running the
 * main looper.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import factory.LoaderFactory;

@RunWith(RobolectricTestRunner.class)
public class NetworkLoaderTest {
    private BackendServer server;
    private JSONObject success;
    private Exception failure;
    private Integer resultCode;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        // The app reads the server's port from this property, so it must be set before any request
        // is sent.
        System.setProperty("butaimeguri.api.port", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void answerReachesTheListenerAndARefusalItsResultCode() throws Exception {
        LoaderHelper loader = LoaderFactory.getFactory().getDefaultLoaderHelper();
        loader.setListener(new Listener());
        loader.setCallback(new ResultCodeCallback());

        loader.get("eula", null);
        // Either outcome ends the wait, and a failure then becomes the assertion's message.
        waitFor(() -> success != null || failure != null);
        assertNotNull(String.valueOf(failure), success);
        assertTrue(success.getJSONArray("data").length() > 0);

        // Marking news read without a session is refused with result -2.
        LoaderHelper refused = LoaderFactory.getFactory().getDefaultLoaderHelper();
        refused.setListener(new Listener());
        refused.setCallback(new ResultCodeCallback());
        refused.sendJson("readnews", new JSONObject().put("readall", 1), true);
        // Only failure is watched here, so the success already stored from the first request
        // cannot end this wait.
        waitFor(() -> failure != null);
        // -2 reaches the test only through onResultCode of the second loader's callback.
        assertEquals(Integer.valueOf(-2), resultCode);
    }

    @Test
    public void anAnswerQuickerThanTheProgressDialogStillClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityLoaderHelper progress = new ActivityLoaderHelper(activity, "loading");
        LoaderHelper loader = LoaderFactory.getFactory().getDefaultLoaderHelper();
        // the answer comes before the main thread has run the dialog's add
        progress.onRequestStarted(loader);
        progress.onResponseStarted(loader);
        // Runs the posted work after both calls; by then no fragment may remain and the latest
        // dialog must be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private class Listener implements LoaderHelper.LoaderCallback {
        @Override
        public void onSuccess(NetworkLoader requester, Request<JSONObject> request, JSONObject response) {
            success = response;
        }

        @Override
        public void onError(NetworkLoader requester, Request<JSONObject> request, Exception error) {
            failure = error;
        }
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds, then it returns without failing and
        // leaves the timeout to the assertions that follow.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private class ResultCodeCallback implements NetworkLoader.NetworkLoaderCallback {
        @Override public void onCancelled(NetworkLoader requester) { }
        @Override public void onRequestStarted(NetworkLoader requester) { }
        @Override public void onResponseStarted(NetworkLoader requester) { }
        /**
         * Only the result code is kept; the other callbacks do nothing.
         */
        @Override public void onResultCode(NetworkLoader requester, int result) { resultCode = result; }
        @Override public void onParseError(NetworkLoader requester, JSONException error) { }
        @Override public void onError(NetworkLoader requester, Integer statusCode, VolleyError error) { }
    }
}

/*
 * Helpers shared by the home, list and ranking tests. One group reads the BackendServer's /1.2 API
 * directly over HTTP, and its JSON gives the values a screen should show. The other finds a home
 * section by its title text and reaches a control inside it. api is under data and counts; tapMore
 * goes through inSection, which uses the recursive find. settle gives asynchronous answers time to
 * reach the views.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.LanguageGroup;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** What the home, news, list and ranking tests share: the stand-in's answers and home's "More" taps. */
public final class HomeScreensDriver {
    private HomeScreensDriver() {
    }

    /** GET of an API path straight from the stand-in, as the signed-in user: what the screens must show. */
    static JSONObject api(BackendServer server, String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/1.2/" + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            // I/O and parse failures become AssertionError, so callers need no checked exceptions
            // and the test fails at this lookup.
            throw new AssertionError(e);
        }
    }

    static JSONArray data(BackendServer server, String pathAndQuery) {
        // Gives null when "data" is missing or is not an array.
        return api(server, pathAndQuery).optJSONArray("data");
    }

    static int counts(BackendServer server, String pathAndQuery) {
        // Here "data" must be an object: if it is missing, optJSONObject returns null and the
        // chained optInt throws NullPointerException.
        return api(server, pathAndQuery).optJSONObject("data").optInt("counts");
    }

    /** The language part of the app's list queries. */
    static String lang() {
        // The locale group is cast to int so it is written as a plain number, and the group's own
        // query string follows after "&".
        return "lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
    }

    /** Taps "More" on the home section with the given title. */
    static void tapMore(Activity top, int sectionTitle) {
        View more = inSection(top, sectionTitle, R.id.groupMoreButton);
        more.performClick();
        AppDriver.idle();
    }

    /** The view with the id in the home section with the given title. */
    @SuppressWarnings("unchecked")
    static <T extends View> T inSection(Activity top, int sectionTitle, int id) {
        String title = top.getString(sectionTitle);
        // Sections appear only after home's data has arrived, so the title is awaited before the
        // view tree is searched.
        AppDriver.waitForText(top, title);
        View view = find(top.getWindow().getDecorView(), title, id);
        assertNotNull("nothing in section " + title, view);
        return (T) view;
    }

    private static View find(View view, String title, int id) {
        // A match is a groupNameTextView whose text equals the title. From there the search climbs
        // the ancestors, and the first one that holds the id wins, so the nearest enclosing
        // container decides.
        if (view.getId() == R.id.groupNameTextView && title.equals(((TextView) view).getText().toString())) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                View found = ((View) parent).findViewById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Depth-first over the children in order; the first title that leads to the id is
        // returned.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), title, id);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no matching title has that id near it; inSection turns this into an assertion
        // failure.
        return null;
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // null when the id is not in the activity's layout.
        return view == null ? null : view.getText().toString();
    }

    /** How many dialog fragments the activity shows. */
    static int shownDialogs(FragmentActivity activity) {
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog exists and is showing are counted; dismissed
            // ones, or ones without a dialog yet, are skipped.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown++;
            }
        }
        return shown;
    }

    /** Gives the app's requests time to come back. */
    public static void settle() {
        // 100 rounds of idling with 15 ms sleeps, at least 1.5 s in all, give background requests
        // time to answer and post their results.
        for (int i = 0; i < 100; i++) {
            AppDriver.idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently cutting the wait short.
                throw new AssertionError(e);
            }
        }
    }
}

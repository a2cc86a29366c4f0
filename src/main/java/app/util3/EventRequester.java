/*
 * Asks the backend for the event list tied to a tag or to a tour plan and shows the result to the
 * user. The constructor hands one loader helper an EventCallback that holds the activity weakly,
 * together with an ActivityLoaderHelper, and both public request methods build a query string and
 * send it to the "event" endpoint through that helper. On success the callback parses the "data"
 * array into events and either opens an EventProgressDialog carrying the source string or shows a
 * toast when no events came back.
 */
package app.util3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.dialog.DialogLauncher;
import app.dialog.EventProgressDialog;
import factory.LoaderFactory;
import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Event;
import app.util.LanguageGroup;
import app.util.ToastUtils;
import jp.quameto.anitrip.R;

import org.json.JSONObject;

public class EventRequester {


    /**
     * Holds the activity only weakly, so a request still running does not keep a finished activity
     * alive.
     */
    private static class EventCallback<T extends FragmentActivity> implements LoaderHelper.LoaderCallback {

        private final WeakReference<T> activityRef;
        private final String source;

        EventCallback(@NonNull T activity, @Nullable String source) {
            activityRef = new WeakReference<>(activity);
            this.source = source;
        }

        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception e) {

            // The reference is cleared once the activity has been collected; the error is then
            // dropped with no UI.
            FragmentActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            DialogLauncher.getInstance().createBuilder(activity, null);
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {

            FragmentActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            FragmentManager manager = null;
            manager = activity.getSupportFragmentManager();
            if (null == manager) {
                return;
            }

            ArrayList<Event> events = null;
            // optJSONArray yields null instead of throwing when "data" is missing or is not an
            // array; the check below also covers a null list.
            var eventArray = response.optJSONArray("data");
            events = Event.parseList(eventArray);

            // A null or empty list shows a toast and opens no dialog.
            if (null == events || events.size() <= 0) {
                ToastUtils.showShortToast(activity, R.string.toast_meguri_no_events);
                return;
            }

            Bundle bundle = EventProgressDialog.create(source, events);
            // The fixed tag is what the fragment manager uses to find this dialog later.
            DialogLauncher.getInstance().show(manager, EventProgressDialog.class, bundle, "MeguriProgressHelper");
        }
    }

    private final LoaderHelper apiClient;

    /**
     * Listener and callback are both set here, before any request method can run, so every
     * response reaches EventCallback.
     */
    public EventRequester(@NonNull FragmentActivity activity, @Nullable String source) {
        apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
        apiClient.setListener(new EventCallback<>(activity, source));
        apiClient.setCallback(new ActivityLoaderHelper(activity, null));
    }

    private void sendRequest(@Nullable String param) {
        apiClient.get("event", param);
    }

    public void requestByTag(int tagId) {
        // For example, tag 12 gives "Tag_id=12&type=3&lng_type=" followed by the int value of the
        // locale group, "&" and the shared language query string.
        String param = "Tag_id=" + tagId + "&type=3&lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
        sendRequest(param);
    }

    public void requestByTourPlan(int tourPlanId, int tourdate) {
        // The tour date goes into the query as the plain int it was given, with no formatting.
        String param = "TourPlan_id=" + tourPlanId + "&tourdate=" + tourdate + "&type=3&lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
        sendRequest(param);
    }
}

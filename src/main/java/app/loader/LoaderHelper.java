/*
 * NetworkLoader whose listener is a LoaderCallback. After the base class has processed a success
 * or failure, the result is passed to the current listener with this loader and the request, and
 * is dropped when no listener is set. ActivityLoaderCallback is a base for callbacks that need
 * their activity without keeping it alive.
 */
package app.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoaderHelper extends NetworkLoader<LoaderHelper.LoaderCallback> {

    @Override
    public void onFailure(@Nullable Request<JSONObject> request, @NonNull Exception e) {
        // Base handling runs before the callback sees the failure.
        super.onFailure(request, e);

        LoaderCallback callback = getListener();

        if (callback != null) {
            callback.onError(this, request, e);
        }
    }

    @Override
    public void onSuccess(@Nullable Request<JSONObject> request, @NonNull JSONObject json) {
        // Base handling runs before the callback sees the reply.
        super.onSuccess(request, json);

        LoaderCallback callback = this.getListener();

        if (callback != null) {
            callback.onSuccess(this, request, json);
        }
    }

    public static abstract class ActivityLoaderCallback<T extends FragmentActivity>
            implements LoaderCallback {

        /**
         * Weak; getActivity returns null once the activity has been collected, so callers must
         * check.
         */
        private final WeakReference<T> activityRef;

        public ActivityLoaderCallback(@NonNull T activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Nullable
        public T getActivity() {
            return activityRef.get();
        }
    }

    public interface LoaderCallback extends NetworkLoader.ResultListener {
    }

}

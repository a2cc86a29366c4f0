/*
 * Fetches and caches the current user's profile. identifyUser sends a GET to the user endpoint,
 * and onSuccess parses the first element of the response's data array into a UserProfile, stores
 * it and tells every live listener. Listeners are held weakly, and dead references are dropped
 * each time a listener is added or a result is delivered. logout clears the cached profile,
 * cancels pending requests and forgets all listeners.
 */
package app.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;

import factory.LoaderFactory;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.quameto.anitrip.ButaimeguriApplication;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoManager implements LoaderHelper.LoaderCallback {
    private final LoaderHelper apiClient;
    private static UserInfoManager instance;

    public interface UserInfoListener {
        void onUserInfoLoaded(@Nullable UserProfile userInfo);
    }
    private UserProfile userInfo = null;
    @NonNull
    private ArrayList<WeakReference<UserInfoListener>> listeners = new ArrayList<>();

    @NonNull
    public static UserInfoManager getInstance() {
        if ( instance == null ) {
            instance = new UserInfoManager();
        }

        return instance;
    }

    private UserInfoManager() {
        apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
        apiClient.setListener(this);
    }

    // traverse from the oldest.
    private void notifyListeners() {
        pruneListeners();

        for (WeakReference<UserInfoListener> ref : listeners) {
            UserInfoListener listener = ref.get();
            if (listener == null)   continue;
            listener.onUserInfoLoaded(userInfo);
        }
    }

    private synchronized void pruneListeners() {
        ArrayList<WeakReference<UserInfoListener>> next = new ArrayList<>();
        for (WeakReference<UserInfoListener> l : listeners) {
            if (l.get() != null)    next.add(l);
        }
        listeners.clear();
        listeners = next;
    }

    /**
     * Only a WeakReference is kept, so the caller must hold the listener itself for it to be
     * notified.
     */
    public synchronized void addListener(WeakReference<UserInfoListener> listener) {
        pruneListeners();
        listeners.add(listener);
    }

    /**
     * SneakyThrows lets a JSONException from a missing or empty data array leave this callback
     * unchecked, and userInfo is then left unchanged.
     */
    @Override
    @SneakyThrows
    public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject data) {
        JSONArray array = data.getJSONArray("data");
        UserProfile profile = new UserProfile();
        profile.readJson(array.getJSONObject(0));
        userInfo = profile;
        notifyListeners();
    }

    /**
     * Failures are ignored: the cached profile stays as it was and listeners get no call.
     */
    @Override
    public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception error) {

    }

    @Nullable
    public synchronized UserProfile getUserInfo() {
        return userInfo;
    }

    public void logout() {
        // clear user info
        userInfo = null;

        // cancel ongoing requests and drop listeners
        apiClient.cancelAll();
        listeners.clear();
    }
    public void identifyUser() {
        // ButaimeguriApplication.getCurrentUser() must return a user here; its id is sent as the id query
        // parameter.
        apiClient.get("user", "id=" + ButaimeguriApplication.getCurrentUser().getId());
    }
}

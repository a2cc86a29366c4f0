/*
 * Finishes first-boot registration when Next is pressed, as a chain of two requests.
 * markNewsAsRead posts a read mark for the stored EULA news id, and only a response with result 1
 * triggers sendUserProfile, which sends convert flag 2 for the current user. Only a result of 1
 * there updates the stored profile, clears the EULA preferences, sets the analytics user id, loads
 * the session cookie and notifies the host activity through CompletionListener. Errors and other
 * results end the chain with no message and leave the screen as it is.
 */
package jp.quameto.anitrip.fragment.firstboot;

import factory.LoaderFactory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.util.Logger;
import app.model.UserProfile;
import app.user.AnalyticsEvents;
import app.user.CookieSessionManager;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile Completion Confirm Page
 */
public class ConfirmCompletionFragment extends BaseFragment
{
    private Unbinder unbinder;

    /**
     * Set in onAttach. The host activity has to implement CompletionListener, or attaching throws.
     */
    private CompletionListener listener;
    /**
     * Two separate loaders let each keep its own callback: newsClient reports to newsCallback and
     * userClient to userCallback, both set in onCreateView.
     */
    private final LoaderHelper newsClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private final LoaderHelper userClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    private final LoaderHelper.LoaderCallback newsCallback = new LoaderHelper.LoaderCallback() {

        @Override
        public void onSuccess(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull JSONObject response)
        {
            // If result is success
            if (response.optInt("result") == 1) {
                // A result other than 1, or no result at all (optInt then gives 0), stops the
                // chain here.
                sendUserProfile();
            }
        }

        @Override
        public void onError(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull Exception exception) { }

    };

    private final LoaderHelper.LoaderCallback userCallback = new LoaderHelper.LoaderCallback() {

        @Override
        public void onSuccess(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull JSONObject response)
        {
            // If result is success
            if (response.optInt("result") == 1) {

                // Set the convert flag in UserProfile
                UserProfile profile = ButaimeguriApplication.getCurrentUser();
                // The local copy gets the same value 2 that sendUserProfile sent.
                profile.setConvertFlag((byte)2);
                ButaimeguriApplication.setUser(profile);
                // Cleared only once the profile update is accepted too. Until then the
                // preferences stay as they are, so Next can be pressed again.
                ButaimeguriApplication.clearEulaPreferences();

                // Change analytics user attributes
                AnalyticsEvents.setUserId(profile.getId());

                // Add session cookie information
                if (getActivity() != null) {
                    // Each step is null-checked, so a detached fragment or a missing manager skips
                    // the cookie load but still reaches onRegistrationComplete.
                    Context context = getActivity().getApplicationContext();
                    if (context != null) {
                        CookieSessionManager manager = CookieSessionManager.getInstance(context);
                        if (manager != null) {
                            manager.loadSessionCookie(context);
                        }
                    }
                }

                listener.onRegistrationComplete();

            }
        }

        @Override
        public void onError(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull Exception exception) { }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CompletionListener) {
            listener = (CompletionListener)activity;
        } else {
            throw new ClassCastException("Unimplemented 'IUserApiCompletionListener' in Activity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The listeners are attached each time the view is created, before any click can start a
        // request.
        newsClient.setListener(newsCallback);
        userClient.setListener(userCallback);
        userClient.setCallback(new ActivityLoaderHelper(getActivity(), "ConfirmCompletionFragment"));
        View root = inflater.inflate(R.layout.fragment_firstboot_confirm_completion, container, false);
        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    private void markNewsAsRead() {

        // Specify user id
        Integer userId = ButaimeguriApplication.getCurrentUser().getId();
        // Without a user id nothing is sent, and the Next press ends with only a log entry.
        if (userId == null) {
            Logger.error("ConfirmCompletionFragment", "User Id is null");
            return;
        }

        // Specify news id
        Integer newsId = ButaimeguriApplication.getEulaId();
        // An id of 0 counts as missing, just like null.
        if (newsId == null || newsId == 0) {
            Logger.error("ConfirmCompletionFragment", "newsId is null.");
            return;
        }

        // Create params
        JSONObject jsonParams = new JSONObject();
        try {
            // For news 7 and user 42 the body is {"News_id":7,"User_id":42,"checked":1}.
            jsonParams.put("News_id", newsId);
            jsonParams.put("User_id", userId);
            jsonParams.put("checked", 1);

            // Send request
            newsClient.sendJson("readnews", jsonParams, true);

        } catch (JSONException e) {
            Logger.error("ConfirmCompletionFragment", "Bind Json exception: " + e.toString());
            e.printStackTrace();
        }
    }

    private void sendUserProfile() {

        final UserProfile profile = ButaimeguriApplication.getCurrentUser();
        Integer userId = profile.getId();

        // input validation
        try {
            if (userId == null) {
                Logger.error("ConfirmCompletionFragment", "User Id is null");
                return;
            }

            // A fresh UserProfile is sent instead of the current one, so only the convert flag and
            // the current profile's updatedAt are set on it.
            UserProfile postUser = new UserProfile();
            postUser.setConvertFlag((byte)2);
            postUser.setUpdatedAt(profile.getUpdatedAt());
            String path = "user/" + userId;
            userClient.sendJson(path, postUser.toJson(), false);
        } catch (Exception e) {
            // Any failure, including one from toJson, is printed and dropped, and no request goes
            // out.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.nextButton)
    void onNextClick() {
        // This only starts the chain. Registration completes in userCallback once both responses
        // report success.
        markNewsAsRead();
    }

    @OnClick(R.id.backButton)
    void onBackClick() {
        getActivity().onBackPressed();
    }

    /**
     * The activity hosting this fragment implements this. It is called after the profile update
     * succeeds.
     */
    public interface CompletionListener {
        void onRegistrationComplete();
    }
}

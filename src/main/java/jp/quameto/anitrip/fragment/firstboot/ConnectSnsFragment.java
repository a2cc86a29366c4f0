/*
 * Lets a user link a Twitter account during first boot before moving on to the notification step.
 * Opening the view loads the current user's record through syncUserId, and profileCallback keeps
 * the first entry as profile. An OK auth result whose low 16 bits match the expected code is
 * remembered in pendingSetupRequestCode and triggers a fresh profile load, after which
 * showPendingSetup opens the sign-in setup. An OK dialog result with low bits 1 links the service
 * through a new loader and reloads the profile on success.
 */
package jp.quameto.anitrip.fragment.firstboot;

import factory.LoaderFactory;

import android.app.Activity;
import android.content.Intent;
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

import app.dialog.ActivityResultReceiver;
import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.util.Logger;
import app.model.UserProfile;
import app.util3.SnsAuthHelper;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.firstboot.ConfirmNotificationActivity;
import jp.quameto.anitrip.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectSnsFragment extends BaseFragment
    implements ActivityResultReceiver
{
    /**
     * Every syncUserId call goes through this loader and lands in profileCallback.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private final LoaderHelper.LoaderCallback profileCallback = new LoaderHelper.LoaderCallback() {
        @Override
        public void onError(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull Exception exception)
        {
            // A failed load still opens a pending setup, using the profile held before, which is
            // null if no load has succeeded yet.
            showPendingSetup();
        }

        @Override
        public void onSuccess(
            @NonNull NetworkLoader loader,
            @Nullable Request<JSONObject> request,
            @NonNull JSONObject response)
        {
            try {
                // Only the first entry of "data" is used. A missing key or an empty array throws
                // JSONException, which rethrow lets out of onSuccess unchecked.
                JSONArray array = response.getJSONArray("data");
                JSONObject jsonObject = array.getJSONObject(0);

                UserProfile profile = new UserProfile();
                profile.readJson(jsonObject);
                // The held profile is replaced before the pending setup is shown, so the setup
                // gets the record just read.
                ConnectSnsFragment.this.profile = profile;
                showPendingSetup();

            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }

        }

        // Rethrows the exception unchanged without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // At the call site T is inferred as an unchecked type, and the erased cast does
            // nothing at run time. The caller's throw keyword never runs, but it lets the catch
            // block end.
            throw (T) thrown;
        }
    };

    private UserProfile profile;
    // requestCode of a sign-in whose setup waits for the reloaded profile
    private Integer pendingSetupRequestCode;
    private Unbinder unbinder;

    /** Shows the setup of a sign-in that waited for the profile, with the profile now held. */
    private void showPendingSetup() {
        Integer pending = pendingSetupRequestCode;
        if (pending != null) {
            // Cleared before the setup is shown, so later profile reloads, such as the one after
            // linking, do not open it again.
            pendingSetupRequestCode = null;
            SnsAuthHelper.showSignInSnsSetup(pending, profile, this);
        }
    }

    private void syncUserId() {
        // The query comes from the stored user id; for example, id 42 gives "id=42".
        String params = "id=" + ButaimeguriApplication.getCurrentUser().getId();
        apiClient.get("user", params);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, @Nullable final Intent data) {
        Logger.info("ConnectSnsFragment", "onDialogResult");

        // （OK）のみ処理
        if (resultCode != Activity.RESULT_OK) return;
        Logger.info("ConnectSnsFragment", "RequestCode : " + requestCode);

        // Only the low 16 bits are compared, but copyServiceToLogin still receives the full
        // requestCode.
        int cc = requestCode & 0xffff;

        // Link the SNS account, then reload the user profile
        if (cc == 1) {
            // A new loader for each result keeps its link callback separate from profileCallback
            // on apiClient.
            LoaderHelper linkClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
            linkClient.setListener(new LoaderHelper.LoaderCallback() {
                @Override
                public void onSuccess(
                    @NonNull NetworkLoader loader,
                    @Nullable Request<JSONObject> request,
                    @NonNull JSONObject response)
                {
                    // Reloads the profile after linking. A setup is shown only if a sign-in is
                    // still pending at that moment.
                    syncUserId();
                }

                // A failed link is dropped with no message and no reload.
                @Override
                public void onError(
                    @NonNull NetworkLoader loader,
                    @Nullable Request<JSONObject> request,
                    @NonNull Exception exception) { }
            });
            linkClient.setCallback(new ActivityLoaderHelper(getActivity(), "ConnectSnsFragment"));
            // Example: a requestCode of 65537 (0x10001) masks to 1, so it reaches this call, which
            // then gets 65537.
            SnsAuthHelper.copyServiceToLogin(requestCode, linkClient);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("ConnectSnsFragment", "onActivityResult");

        // NPE: Avoid null warning
        if (data == null) return;

        // （OK）のみ処理
        if (resultCode != Activity.RESULT_OK) return;
        Logger.info("ConnectSnsFragment", "RequestCode : " + requestCode);

        // Login with SNS account
        int cc = requestCode & 0xffff;
        // Only this code is handled here. Other codes, like a null Intent or a non-OK result
        // above, change nothing.
        if (cc == 12578) {
            // The setup waits for the profile reload below and opens whether that reload succeeds
            // or fails.
            pendingSetupRequestCode = requestCode;
            syncUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        apiClient.setListener(profileCallback);
        // The listener and the ActivityLoaderHelper are set before the first syncUserId call, so
        // the first response already reaches profileCallback.
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "ConnectSnsFragment"));
        View root = inflater.inflate(R.layout.fragment_firstboot_connect_sns, container, false);
        unbinder = ButterKnife.bind(this, root);

        // Request the user profile
        syncUserId();

        return root;
    }

    @OnClick(R.id.connectTwitterButton)
    void onConnectTwitterClick() {
        // 連携の結果は onActivityResult(12578) に返る
        SnsAuthHelper.startSnsAuth(this, AppConstants.SnsService.Twitter, AppConstants.AuthAction.Cooperate);
    }

    @OnClick(R.id.nextButton)
    void onNextClick() {
        Intent intent = new Intent();
        intent.setClassName(
            getActivity().getPackageName(),
            ConfirmNotificationActivity.class.getName());
        startActivity(intent);
    }

    @Override
    public void onDestroyView()
    {
        unbinder.unbind();
        super.onDestroyView();
    }
}

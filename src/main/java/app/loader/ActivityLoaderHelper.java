/*
 * Turns a network loader's lifecycle callbacks into UI feedback for one FragmentActivity. A
 * progress dialog that cannot be cancelled stays up from request start until the response starts
 * or the request is cancelled. API result codes get an alert dialog, and parse and network errors
 * get toasts. The activity is held weakly while strings and toasts use the application context, so
 * late callbacks still log and toast but skip dialog work. showProgress and dismissProgress share
 * the progressDialog field under a lock on this, and a chained listener, when given, receives
 * network errors instead of the toast.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import app.alert.AlertDialog2;
import app.dialog.DialogLauncher;
import app.dialog2.ProgressDialogFragment;
import app.util.Logger;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.util.ApiResultCodeConverter;

import org.json.JSONException;

public class ActivityLoaderHelper implements NetworkLoader.NetworkLoaderCallback {

    /**
     * Weak, so a pending request does not keep the activity alive; every use checks it for null
     * before touching the activity.
     */
    @NonNull
    private final WeakReference<FragmentActivity> activityRef;
    /**
     * Application context, which outlives the activity; used for all string lookups and toasts.
     */
    @NonNull
    private final Context appContext;
    /**
     * Fragment tag for the progress dialog; never null or empty after construction.
     */
    @NonNull
    private final String tag;
    /**
     * Fragment class that DialogLauncher instantiates for the progress dialog.
     */
    private Class<ProgressDialogFragment> dialogClass;

    /**
     * The dialog currently tracked as shown, or null; set by showProgress and taken by
     * dismissProgress, both under the lock on this.
     */
    @Nullable
    private ProgressDialogFragment progressDialog;
    /**
     * Click listener for the close button of the result-code alert; null unless given to the
     * matching constructor.
     */
    private DialogInterface.OnClickListener negativeListener = null;
    /**
     * Only onError consults it; when non-null it receives the error and the default toast is
     * skipped.
     */
    private NetworkLoader.NetworkLoaderCallback chainedListener =null;

    public ActivityLoaderHelper(@NonNull FragmentActivity activity,
                        @Nullable String tag)
    {
        this(activity, tag, ProgressDialogFragment.class);
    }

    /**
     * A bare null third argument is ambiguous among these overloads and will not compile; cast it
     * to the intended parameter type.
     */
    public ActivityLoaderHelper(@NonNull FragmentActivity activity,
                                @Nullable String tag,
                                @Nullable NetworkLoader.NetworkLoaderCallback chainedListener)
    {
        this(activity, tag, ProgressDialogFragment.class);
        this.chainedListener=chainedListener;
    }
    public ActivityLoaderHelper(@NonNull FragmentActivity activity,
                                @Nullable String tag,
                                @Nullable DialogInterface.OnClickListener negativeListener)
    {
        this(activity, tag, ProgressDialogFragment.class);
        this.negativeListener=negativeListener;
    }

    /**
     * Every other constructor delegates here. The raw cast lets any ProgressDialogFragment
     * subclass be stored and passed on to DialogLauncher.
     */
    public <T extends ProgressDialogFragment>
    ActivityLoaderHelper(@NonNull FragmentActivity activity,
                 @Nullable String tag,
                 Class<T> dialogClass)
    {
        this.activityRef = new WeakReference<>(activity);
        this.appContext = activity.getApplicationContext();
        // A null or empty tag falls back to "progressDialog", so helpers created without a tag
        // share that fragment tag.
        this.tag = (tag == null || tag.isEmpty()) ?
                "progressDialog" : tag;
        this.dialogClass = (Class) dialogClass;
    }


    /**
     * Looks up the message resource for the code; an unsupported code is logged and yields the
     * generic no-result text with the number appended, e.g. 999 gives that text followed by "999".
     */
    private String getErrorMessage(int resultCode) {
        try {
            return appContext.getString(ApiResultCodeConverter.toMessageResId(resultCode));
        } catch (ApiResultCodeConverter.UnsupportedResultCodeException e) {
            Logger.warn("LoaderHelperEventListenerImpl", "Result code is unsupported.", e);
            return appContext.getString(R.string.alert_error_api_connection_no_result) + resultCode;
        }
    }

    @Nullable
    private String getStringById(int id) {
        return appContext.getString(id);
    }

    private void showProgress() {

        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        // Only one dialog can be tracked, so an earlier one is dismissed first; otherwise its
        // reference would be overwritten and it would stay on screen.
        dismissProgress();

        Bundle arguments = ProgressDialogFragment.createArguments(
                getStringById(R.string.textview_common_process_communication)
        );
        ProgressDialogFragment dialog = DialogLauncher.getInstance().show(
                manager, dialogClass, arguments, tag);
        // Back presses cannot close it; only dismissProgress removes it.
        dialog.setCancelable(false);

        synchronized (this) {
            progressDialog = dialog;
        }
    }

    protected void dismissProgress() {

        ProgressDialogFragment dialog;
        // Taking and clearing the field together means repeated or concurrent calls dismiss a
        // given dialog at most once; later calls see null and return.
        synchronized (this) {
            dialog = progressDialog;
            if (dialog == null) {
                return;
            }
            progressDialog = null;
        }

        // Skips the dismissal when the dialog has left its manager or the manager is destroyed. A
        // dialog whose add is still pending (an answer quicker than the show) is dismissed too.
        FragmentManager manager = dialog.getFragmentManager();
        if (manager == null || manager.isDestroyed()) {
            return;
        }

        // Allowing state loss avoids an exception when the answer arrives after the activity has
        // saved its state.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onParseError(@NonNull NetworkLoader loader, @Nullable JSONException e)  {
        Logger.debug("LoaderHelperEventListenerImpl",
                "onParseResponseError: " + e + ": " + loader);

        ToastUtils.showShortToast(appContext,
                getStringById(R.string.toast_network_invalid_message));
    }

    @Override
    public void onRequestStarted(@NonNull NetworkLoader loader) {
        Logger.debug("LoaderHelperEventListenerImpl", "onRequestStarted: " + loader);

        showProgress();
    }

    @Override
    public void onCancelled(@NonNull NetworkLoader loader) {
        Logger.debug("LoaderHelperEventListenerImpl", "onRequestCancelled: " + loader);

        dismissProgress();
    }

    /**
     * The progress dialog closes as soon as a response begins, not when its result is handled.
     */
    @Override
    public void onResponseStarted(@NonNull NetworkLoader loader) {
        Logger.debug("LoaderHelperEventListenerImpl", "onRequestEnded: " + loader);

        dismissProgress();
    }

    @Override
    public void onResultCode(@NonNull NetworkLoader loader, int resultCode) {
        Logger.debug("LoaderHelperEventListenerImpl",
                "onResponseError: resultCode(" + resultCode + "): " + loader);

        // The alert needs an activity rather than the application context; with no activity the
        // result code is only logged.
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.warn("LoaderHelperEventListenerImpl", "activity is null");
            return;
        }

        String message = getErrorMessage(resultCode);
        new AlertDialog2.AlertDialogBuilder(activity)
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(message)
                .setNegativeButton(R.string.button_common_close, negativeListener )
                .show();
    }

    @Override
    public void onError(@NonNull NetworkLoader loader,
                        @Nullable Integer errorCode, @NonNull VolleyError error) {
        Logger.debug("LoaderHelperEventListenerImpl",
                "onNetworkError: " + error.toString() + ": " + loader);
        // A chained listener takes over completely, including any message to the user.
        if (chainedListener!= null) {
            chainedListener.onError(  loader, errorCode, error);
            return;
        }
        // Example: an errorCode of 500 gives the network error text, a newline, then "Error: 500";
        // a null code leaves the text unchanged.
        String message = getStringById(R.string.toast_network_error_message);
        if (errorCode != null) {
            message += "\nError: " + errorCode;
        }

        ToastUtils.showShortToast( this.appContext, message );
    }

}

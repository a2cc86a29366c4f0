/*
 * Shows a dialog that shares a link to one Diary through Facebook, Twitter or the clipboard. show2
 * and newInstance put the Diary into the fragment arguments. onCreateDialog reads it back, keeps
 * its type as shareMode, builds shareUrl from the portal URL, the type and the uuid, and gives the
 * three share buttons one shared listener. A share click sends the URL, sends an analytics event
 * chosen by the same type bit that picked the URL path, and closes the dialog.
 */
package jp.quameto.anitrip.fragment.dialog.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.dialog2.ListenerDialogFragment;
import app.model.Diary;
import app.user.AnalyticsEvents;
import app.util.ClipboardUtils;
import app.util.ToastUtils;
import app.util3.SnsAuthHelper;
import app.util3.WindowSizeHelper;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

public class ShareDialogFragment extends ListenerDialogFragment {

    /**
     * ButterKnife.bind sets these in onCreateDialog, and unbind clears them in onDestroyView, so
     * they are null outside that span.
     */
    @BindView(R.id.postFacebookImageButton) ImageButton postFacebookImageButton;
    @BindView(R.id.postTwitterImageButton) ImageButton postTwitterImageButton;
    @BindView(R.id.copyClipboardImageButton) ImageButton copyClipboardImageButton;
    @BindView(R.id.confirmButton) Button confirmButton;

    private Unbinder unbinder;
    /**
     * shareMode and shareUrl are set together in onCreateDialog from the Diary type. Both stay
     * null when the arguments held no Diary, and the click listener then returns without doing
     * anything.
     */
    private Integer shareMode;
    private String shareUrl;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Exit method if shareUrl or shareMode is null
            if (shareUrl == null || shareMode == null) {
                return;
            }

            // Stays null for an id other than the three share buttons, which skips analytics but
            // still dismisses.
            AnalyticsEvents.ShareTarget shareTarget = null;
            switch (v.getId()) {
                case R.id.postFacebookImageButton:
                    SnsAuthHelper.shareText(getActivity(), AppConstants.SnsService.Facebook, shareUrl);
                    shareTarget = AnalyticsEvents.ShareTarget.Facebook;
                    break;
                case R.id.postTwitterImageButton:
                    SnsAuthHelper.shareText(getActivity(), AppConstants.SnsService.Twitter, shareUrl);
                    shareTarget = AnalyticsEvents.ShareTarget.Twitter;
                    break;
                case R.id.copyClipboardImageButton:
                    ClipboardUtils.copyToClipboard(shareUrl, getContext());
                    shareTarget = AnalyticsEvents.ShareTarget.Clipboard;
                    ToastUtils.showShortToast(getContext(), R.string.toast_copy_clipboard);
                    break;
            }

            // Continue only if shareTarget is set
            if (shareTarget != null) {
                // Count up analytics
                if ((shareMode & 4) > 0) {
                    // Diary share
                    AnalyticsEvents.diaryViewerShare(shareTarget).send();
                } else {
                    // Seichi now! share
                    AnalyticsEvents.seichinowViewerShare(shareTarget).send();
                }
            }
            // Reached after every share and also when no target matched. Only the early return for
            // a missing shareUrl or shareMode leaves the dialog open.
            dismiss();

        }
    };

    private void onConfirmClick(final View v) {
        dismiss();
    }

    /**
     * DialogFragment#show()のショートカットメソッド
     */
    public static void show2(@NonNull Diary action, @NonNull FragmentManager manager) {
        final ShareDialogFragment f = newInstance(action);
        f.show(manager, "ShareDialogFragment");
    }

    /**
     * The Diary goes in under "share_action", the key onCreateDialog reads, so it is restored with
     * the arguments when the fragment is recreated.
     */
    public static ShareDialogFragment newInstance(Diary data) {
        ShareDialogFragment f = new ShareDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("share_action", data);
        f.setArguments(args);
        return f;
    }

    @NonNull
    private String buildShareUrl(@NonNull Diary data, @NonNull Integer shareMode) {
        // Tests the bit worth 4 in the Diary type, the same test the click listener uses for
        // analytics. A type of 5 gives 5 & 4 = 4 and the "#diary/" path, while a type of 3 gives 0
        // and "seichinow/". The uuid follows directly after the slash that ends each path.
        String url = ButaimeguriApplication.getPortalUrl();

        // Specify url
        if ((shareMode & 4) > 0) {
            url += "#diary/";
        } else {
            url += "seichinow/";
        }

        // Append Action ID
        url += data.getUuid();

        return url;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This call must come before setContentView, because Android rejects requestFeature once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_common_share);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);
        // Binding happens before the missing-Diary check below, so onDestroyView has an Unbinder
        // to release even when that early return is taken.
        unbinder = ButterKnife.bind(this, dialog);

        // Target action
        Diary data = (Diary)getArguments().getSerializable("share_action");

        // Invoked toast alert if action isnull
        if (data == null) {
            ToastUtils.showShortToast(getContext(), R.string.toast_common_nodata);
            // The dialog is still returned because the method is @NonNull. In this case no button
            // gets a listener.
            dismiss();
            return dialog;
        }

        shareMode = data.getType();
        shareUrl = buildShareUrl(data, shareMode);

        // Set event listeners as class member
        postFacebookImageButton.setOnClickListener(shareClickListener);
        postTwitterImageButton.setOnClickListener(shareClickListener);
        copyClipboardImageButton.setOnClickListener(shareClickListener);
        confirmButton.setOnClickListener(this::onConfirmClick);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}

/*
 * Shows a series of pages, each an image and a text, in a custom untitled dialog with one button.
 * The pages and an optional preference key come from the arguments made by makeArgs, and index
 * marks the page on screen. Each tap either moves to the next page or, on the last page, finishes.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

import app.util3.WindowSizeHelper;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

/**
 * Pages through tutorial pages (a picture and a text each). After the last one the first flag of
 * the given key is saved as true, the listener (if any) hears onAllAccepted with the request code,
 * and the dialog closes.
 */
public class TutorialDialog extends ListenerDialogFragment {

    /** One page: a drawable and its text. */
    public static class TutorialSet implements Serializable {
        @DrawableRes
        private final int imageRes;
        private final String text;

        /**
         * Serializable so a list of pages can go into the arguments Bundle; a null text leaves the
         * text view empty.
         */
        public TutorialSet(@DrawableRes int imageRes, @Nullable String text) {
            this.imageRes = imageRes;
            this.text = text;
        }

        public int getImageRes() {
            return imageRes;
        }

        @Nullable
        public String getText() {
            return text;
        }
    }

    private ArrayList<TutorialSet> pages;
    private String preferenceKey;
    /**
     * Starts at 0 and stays within 0 to pages.size() - 1, since onNext increments it only below
     * the last index.
     */
    private int index = 0;

    private ImageView imageView;
    private TextView messageText;

    public TutorialDialog() {
    }

    @NonNull
    public static Bundle makeArgs(@NonNull ArrayList<TutorialSet> pages, @Nullable String preferenceKey) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("tutorial_sets", pages);
        bundle.putString("preference_key", preferenceKey);
        return bundle;
    }

    private void showPage() {
        TutorialSet page = pages.get(index);
        imageView.setImageResource(page.getImageRes());
        messageText.setText(page.getText());
    }

    private void onNext() {
        // With 3 pages, taps at index 0 and 1 advance and a tap at 2 finishes; with one page the
        // first tap finishes.
        if (index < pages.size() - 1) {
            index++;
            showPage();
            return;
        }
        // A null key skips saving the flag but still notifies the listener and closes the dialog.
        if (preferenceKey != null) {
            ButaimeguriApplication.saveFirstFlag(preferenceKey, true);
        }
        DialogEventListener listener = getListener();
        if (listener != null) {
            listener.onAllAccepted(getTargetRequestCode());
        }
        // The dismiss is skipped once the activity is gone or its fragment manager is destroyed;
        // the listener has already been told by then.
        if (getActivity() != null && !getActivity().getSupportFragmentManager().isDestroyed()) {
            dismissAllowingStateLoss();
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds on the superclass's dialog and replaces its content with the tutorial layout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_tutorial);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        imageView = (ImageView) dialog.findViewById(R.id.tutorialImageView);
        messageText = (TextView) dialog.findViewById(R.id.messageTextView);
        View nextButton = dialog.findViewById(R.id.confirmButton);
        nextButton.setOnClickListener(v -> onNext());

        pages = (ArrayList<TutorialSet>) getArguments().getSerializable("tutorial_sets");
        preferenceKey = getArguments().getString("preference_key");
        // Shows the page at index, which is 0 on first creation; an empty page list throws here.
        showPage();
        return dialog;
    }
}

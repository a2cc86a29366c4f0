/*
 * Pages through a list of tip messages in one dialog, one message per tap of the confirm button.
 * On the last message, every stored preference key is saved as a first-time flag set to true, and
 * the dialog is dismissed. Each page change hides the dialog, swaps the text, and posts a show to
 * a Handler. createArguments wraps a single message and key into one-element lists.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.util.Logger;
import app.util3.WindowSizeHelper;

import java.util.ArrayList;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

public class TipsDialogFragment extends DialogFragment {


    /**
     * May be null when absent from the arguments, in which case no flags are saved.
     */
    private ArrayList<String> preferenceKeys;

    // 表示メッセージ
    private ArrayList<String> messages;
    /**
     * Position of the shown message, starting at 0.
     */
    private int index = 0;

    private Handler handler;

    // メッセージ表示部分
    private TextView messageText;

    // UI操作時
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With 3 messages, index 2 is final; indices 0 and 1 advance.
            boolean isFinal = (index == messages.size() - 1);

            if (isFinal) {
                if (preferenceKeys != null) {
                    for(String prefKey : preferenceKeys) {
                        ButaimeguriApplication.saveFirstFlag(prefKey, true);
                    }
                }
                // The flags are already saved even when the dismiss is skipped because the
                // activity is gone or its manager is destroyed.
                if (getActivity() != null &&
                        !getActivity().getSupportFragmentManager().isDestroyed()) {
                    dismissAllowingStateLoss();
                }
            } else {
                showNextMessage();
            }
        }
    };
    private final Runnable showRunnable = () -> showDialog();

    public TipsDialogFragment() {
    }

    private void setMessage(@NonNull String message) {
        messageText.setText(message);
    }

    /**
     * The index is incremented before reading the list. The dialog is re-shown through a posted
     * Runnable instead of directly after hide.
     */
    private void showNextMessage() {
        index++;

        Dialog dialog = getDialog();
        dialog.hide();
        setMessage(messages.get(index));
        handler.post(showRunnable);
    }

    private void showDialog() {
        Dialog dialog = getDialog();
        dialog.show();
    }

    public static Bundle createArguments(@NonNull String message,
                                                @NonNull String preferenceKey) {
        // Each argument becomes a one-element list, so a single tip uses the same path as several.
        return createMultiArguments(new ArrayList<String>() {{ add(message); }},
                new ArrayList<String>() {{ add(preferenceKey); }});
    }

    public static Bundle createMultiArguments(@NonNull ArrayList<String> messages,
                                              @NonNull ArrayList<String> preferenceKeys) {
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("messages", messages);
        bundle.putStringArrayList("preference_keys", preferenceKeys);
        return bundle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_common_tips);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        // A no-argument Handler binds to the calling thread's Looper, so posted shows run on the
        // thread that built the dialog.
        handler = new Handler();
        messageText = (TextView) dialog.findViewById(R.id.messageTextView);

        View nextButton = dialog.findViewById(R.id.confirmButton);
        nextButton.setOnClickListener(nextClickListener);

        messages = getArguments().getStringArrayList("messages");
        if (messages == null || messages.isEmpty()) {
            Logger.error("TipsDialogFragment", "tips message is empty");
            return dialog;
        }

        // Keys are read only after messages are known to be non-empty.
        preferenceKeys = getArguments().getStringArrayList("preference_keys");
        setMessage(messages.get(index));

        return dialog;
    }

}

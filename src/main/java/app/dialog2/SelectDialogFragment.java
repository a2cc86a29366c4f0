/*
 * Two-button confirm dialog whose title and message come from the arguments. Accept reports
 * RESULT_OK and refuse reports RESULT_CANCELED, each with the target request code and an empty
 * Intent. The report goes to the receiver supplied by resultHolder, and the dialog then dismisses
 * itself.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.quameto.anitrip.R;

import app.dialog.ActivityResultReceiver;
import app.dialog.ListenerResolver;

import app.util3.WindowSizeHelper;

public class SelectDialogFragment extends DialogFragment {

	private final ListenerResolver<SelectDialogFragment> resultHolder = new ListenerResolver<>(this);

	private final View.OnClickListener acceptClickListener = (view) -> onAcceptClicked(view);
	private final View.OnClickListener cancelClickListener = (view) -> onCancelClicked(view);

	/**
	 * The receiver is resolved at click time, so a missing one shows up as an
	 * UnsupportedOperationException only when a button is pressed.
	 */
	@NonNull
	private ActivityResultReceiver getResultListener() {
		ActivityResultReceiver listener = resultHolder.resolve();
		if (listener == null) {
			throw new UnsupportedOperationException(
					"OnDialogResultListener is not found.");
		}
		return listener;
	}

	/**
	 * The result is delivered before dismiss, while the fragment is still attached.
	 */
	private void onAcceptClicked(View view) {
		Intent data = new Intent();
		getResultListener().onDialogResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		dismiss();
	}

	private void onCancelClicked(View view) {
		Intent data = new Intent();
		getResultListener().onDialogResult(getTargetRequestCode(), Activity.RESULT_CANCELED, data);
		dismiss();
	}

	@NonNull
	public static Bundle createArguments(@NonNull String title, @NonNull String message) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		return arguments;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature on the base dialog has to come before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_dialog_common_select);

		WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

		// Requires arguments built by createArguments; without them getArguments returns null.
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");

		TextView titleTextView = dialog.findViewById(R.id.titleTextView);
		TextView messageTextView = dialog.findViewById(R.id.messageTextView);
		Button acceptButton = dialog.findViewById(R.id.acceptButton);
		Button refuseButton = dialog.findViewById(R.id.cancelButton);

		titleTextView.setText(title);
		messageTextView.setText(message);

		acceptButton.setOnClickListener(acceptClickListener);
		refuseButton.setOnClickListener(cancelClickListener);

		return dialog;
	}
}

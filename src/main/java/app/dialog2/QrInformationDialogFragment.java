/*
 * One-shot dialog that shows the text of an InfoSummary passed in the arguments under
 * "qr_information". The confirm button only dismisses it. No listener events are sent.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.InfoSummary;

import app.util.Logger;
import app.util3.WindowSizeHelper;

import jp.quameto.anitrip.R;

public class QrInformationDialogFragment extends ListenerDialogFragment {

    private TextView informationText;

    private final View.OnClickListener confirmClickListener = (v) -> dismissOnClick(v);

    private void dismissOnClick(View v) {
        dismiss();
    }

    @NonNull
    public static Bundle createArguments(@NonNull InfoSummary information) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("qr_information", information);
        return bundle;
    }

    private void showInformation(@NonNull InfoSummary info) {
        informationText.setText(info.getInformation());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.InformationDialogTheme);
        // The window is checked for null before requesting no title, which must happen before
        // setContentView.
        if ( dialog.getWindow() != null ) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.fragment_dialog_common_qr_information);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        informationText = dialog.findViewById(R.id.qrInformationTextView);

        Button confirmButton = dialog.findViewById(R.id.confirmButton);

        InfoSummary info = (InfoSummary) getArguments().getSerializable("qr_information");
        // Without an InfoSummary, the dialog is returned with empty text and the confirm button
        // gets no listener.
        if (info == null) {
            Logger.error("QRInformationDialogFragment", "data set is empty");
            return dialog;
        }

        showInformation(info);

        confirmButton.setOnClickListener(confirmClickListener);
        return dialog;
    }
}

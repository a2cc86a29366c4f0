/*
 * Shows a list of items, passed as Parcelable copies in the arguments, inside a custom untitled
 * dialog with a confirm button. makeArgs wraps each item in a DownloadTaskEntity. onCreateDialog
 * reads them back into items and fills the list, and a confirm tap calls onClose.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.ExpirationAdapter;
import app.download.model.DownloadTaskEntity;
import app.download.model.DownloadTaskInfo;
import app.util3.WindowSizeHelper;
import jp.quameto.anitrip.R;

/**
 * Lists the held items whose period has ended. Closing it hands the items back to the hosting
 * activity (a NoContentsItem), which marks them as shown.
 */
public class MessageDialogs extends DialogFragment {

    /** The host that takes the items once their notice was seen. */
    public interface NoContentsItem {
        void onItemsLoaded(@NonNull List<DownloadTaskInfo> taskInfoList);
    }

    /**
     * Filled in onCreateDialog and read by onClose, so it is set before any tap can reach it.
     */
    private ArrayList<DownloadTaskEntity> items;

    public MessageDialogs() {
    }

    @NonNull
    public static Bundle makeArgs(@NonNull List<? extends DownloadTaskInfo> items) {
        ArrayList<DownloadTaskEntity> list = new ArrayList<>();
        for (DownloadTaskInfo item : items) {
            list.add(new DownloadTaskEntity(item));
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("expiration_items", list);
        return bundle;
    }

    private void onClose() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NoContentsItem) {
            ((NoContentsItem) activity).onItemsLoaded(new ArrayList<DownloadTaskInfo>(items));
        }
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_expiration_items);

        WindowSizeHelper.setDialogWidth(dialog, getActivity(), R.dimen.common_dialog_max_width, R.dimen.common_dialog_side_margin);

        items = getArguments().getParcelableArrayList("expiration_items");
        ExpirationAdapter adapter = new ExpirationAdapter(requireContext(), 0);
        // The adapter is filled before it is attached to the list view.
        adapter.addAll(items);
        ((ListView) dialog.findViewById(R.id.expirationListView)).setAdapter(adapter);
        dialog.findViewById(R.id.confirmButton).setOnClickListener(v -> onClose());
        return dialog;
    }
}

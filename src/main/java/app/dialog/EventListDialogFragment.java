/*
 * Shows a single-choice list of events from the serialized "EVENT" argument, with the event whose
 * id matches "EVENT_ID" checked. A tap sets itemClickPending and posts delivery 100 ms later; any
 * taps before then are ignored. The tapped event's id goes straight to the target fragment's
 * onActivityResult under "RESULT_EVENT_ID". Without a target, the dialog just dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import adapter.EventAdapter;

import app.model.Event;
import app.util3.SceneProgressUtils;
import app.util3.WindowSizeHelper;

import java.util.ArrayList;

import jp.quameto.anitrip.R;

public class EventListDialogFragment extends DialogFragment {
    private EventAdapter adapter;
    /**
     * Set on the first tap and cleared only in onCreateDialog, so a quick double tap delivers a
     * single result.
     */
    private boolean itemClickPending = false;

    @NonNull
    public static Bundle createArguments(@NonNull ArrayList<Event> events, int eventId) {
        final Bundle args = new Bundle();
        args.putSerializable("EVENT", events);
        args.putInt("EVENT_ID", eventId);
        return args;
    }

    /**
     * イベント選択リストの選択肢がクリックされた時の処理を行う。
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {

        // The id is read from the adapter at delivery time, after the delay. The dialog is
        // dismissed whether or not a target exists.
        private void deliverResult(Fragment target, int position, Intent data) {
            if (target != null) {
                data.putExtra("RESULT_EVENT_ID", adapter.getItem(position).getId().intValue());
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
            dismiss();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickPending) {
                return;
            }
            itemClickPending = true;

            // The target and the Intent are captured before the delay and used later by the posted
            // runnable.
            final Fragment target = getTargetFragment();
            final Intent data = new Intent();
            // new Handler() binds to the calling thread's looper, which here is the UI thread that
            // dispatches item clicks, so delivery and dismiss run there too.
            new Handler().postDelayed(() -> {
                deliverResult(target, position, data);
            }, 100);
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_current_event_list);
        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width,
                R.dimen.common_dialog_side_margin
        );

        ArrayList<Event> events = (ArrayList<Event>) getArguments().getSerializable("EVENT");
        // A missing id reads as 0; SceneProgressUtils.indexOfScene turns the id into the row index
        // to check.
        final int currentEventId = getArguments().getInt("EVENT_ID", 0);

        adapter = new EventAdapter(getActivity(), 0);
        adapter.addAll(events);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        listView.setItemChecked(
                SceneProgressUtils.indexOfScene(events, currentEventId),
                true
        );
        // Reset so that a recreated dialog accepts taps again.
        itemClickPending = false;
        return dialog;
    }

}

/*
 * Shows a single-choice list of Place entries from "title_array", with an extra "no title" entry
 * at the top. The entry whose tag id equals "title_tag_id" is checked. Tapping a row sends
 * RESULT_OK with that Place under "title_result" to the receiver ListenerResolver finds. The
 * cancel button sends RESULT_CANCELED with null data. Both paths then dismiss. createArguments
 * writes the keys that onCreateDialog reads back.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.model.Place;
import app.util3.WindowSizeHelper;

import java.util.ArrayList;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.TitleListDialogAdapter;

public class TitleListDialogFragment extends DialogFragment {
    /**
     * Filled in onCreateDialog with the no-title entry at position 0 followed by the passed
     * titles, so row positions are shifted by one against the argument list.
     */
    private TitleListDialogAdapter adapter;

    private final ListenerResolver<TitleListDialogFragment> resolver =
            new ListenerResolver<>(this);

    @NonNull
    private ActivityResultReceiver getResultListener() {
        final ActivityResultReceiver listener = resolver.resolve();
        if (listener == null) {
            throw new UnsupportedOperationException("OnDialogResultListener is not found.");
        }
        return listener;
    }

    /**
     * タイトル選択リストの選択肢がクリックされた時の処理を行う。
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For row 0 this is the added Place that has only its name set, so the receiver gets
            // that object when no title is chosen.
            final Place result = adapter.getItem(position);
            final Intent data = new Intent();
            data.putExtra("title_result", result);

            getResultListener().onDialogResult(getTargetRequestCode(), Activity.RESULT_OK, data);

            dismiss();
        }
    };

    /**
     * キャンセルボタンを押した時の処理
     *
     * @param view 　キャンセルボタンのview要素を格納
     */
    private void onCancel(View view) {
        getResultListener().onDialogResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);

        dismiss();
    }

    @NonNull
    public static Bundle createArguments(
            @NonNull ArrayList<Place> titles,
            @Nullable Integer tagId) {
        final Bundle args = new Bundle();
        args.putSerializable("title_array", titles);
        // A null tagId leaves the key out; onCreateDialog then reads the default 0.
        if (tagId != null) {
            args.putInt("title_tag_id", tagId.intValue());
        }
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_title_list);
        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width,
                R.dimen.common_dialog_side_margin
        );

        ArrayList<Place> titles = (ArrayList<Place>) getArguments()
                .getSerializable("title_array");
        // A missing list becomes an empty one, so the dialog still opens showing only the no-title
        // entry.
        if (titles == null) {
            titles = new ArrayList<>();
        }
        // Inserting into a copy leaves the list held in the arguments unchanged, so recreating the
        // dialog does not add a second no-title entry.
        titles = new ArrayList<>(titles);
        final int tagId = getArguments().getInt("title_tag_id", 0);

        // タイトルなし　-- リストの先頭に表示させる。
        final Place noTitle = new Place();
        noTitle.setName(getString(R.string.textview_titlelist_notitle));
        titles.add(0, noTitle);

        adapter = new TitleListDialogAdapter(getActivity(), 0);
        adapter.addAll(titles);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Starts at row 0, the no-title entry, which stays checked when nothing matches. The loop
        // keeps the last match: if rows 2 and 4 both carry tag id 5 and tagId is 5, row 4 ends up
        // checked.
        int selected = 0;
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).getTagId() != null &&
                    titles.get(i).getTagId().equals(tagId)) {
                selected = i;
            }
        }
        listView.setItemChecked(selected, true);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // キャンセルボタンが押された時の処理
        ((Button) dialog.findViewById(R.id.cancelButton)).setOnClickListener(
                v -> TitleListDialogFragment.this.onCancel(v)
        );
        return dialog;
    }
}

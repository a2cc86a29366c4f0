/*
 * Shows a tag-picking dialog with no title bar, built from the serialized "tag_array" argument. A
 * row tap delivers RESULT_OK with the chosen Tag under "tag_result". The cancel button delivers
 * RESULT_CANCELED with null data. Both go to the receiver ListenerResolver finds, and the dialog
 * is dismissed afterwards. The click listener relies on the adapter that onCreateDialog creates.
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
import androidx.fragment.app.DialogFragment;

import app.model.Tag;
import app.util3.WindowSizeHelper;

import java.util.ArrayList;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.adapter.TagListDialogAdapter;

/**
 * TagListDialogFragmentはタグ選択ダイアログを生成する。
 */
public class TagListDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog; the row listener maps the tapped position to a Tag through it.
     */
    private TagListDialogAdapter adapter;

    private final ListenerResolver<TagListDialogFragment> resolver =
            new ListenerResolver<>(this);

    @NonNull
    private ActivityResultReceiver getResultListener() {
        // Resolved again on each call, so the receiver follows the dialog's current target, parent
        // or activity; with no receiver the result cannot be delivered and this throws.
        final ActivityResultReceiver listener = resolver.resolve();
        if (listener == null) {
            throw new UnsupportedOperationException("OnDialogResultListener is not found.");
        }
        return listener;
    }

    /**
     * タグ選択リストの選択肢がクリックされた時の処理を行う。
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Tag result = adapter.getItem(position);
            final Intent data = new Intent();
            data.putExtra("tag_result", result);

            // Delivery happens before dismiss, so the receiver gets the Tag while this dialog is
            // still attached.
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
        // The data is null here, so a receiver must check the result code before reading
        // "tag_result".
        getResultListener().onDialogResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);

        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_tag_list);
        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width,
                R.dimen.common_dialog_side_margin
        );

        // The caller must put an ArrayList of Tag under "tag_array"; no empty fallback is made
        // here.
        final ArrayList<Tag> tags = (ArrayList<Tag>) getArguments().getSerializable("tag_array");
        adapter = new TagListDialogAdapter(getActivity(), R.layout.listitem_tag_dialog);
        adapter.addAll(tags);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        // キャンセルボタンが押された時の処理
        ((Button) dialog.findViewById(R.id.cancelButton)).setOnClickListener(
                v -> TagListDialogFragment.this.onCancel(v)
        );
        return dialog;
    }
}

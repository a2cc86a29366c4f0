/*
 * Turns a pick in a list dialog into a second confirmation step. The listener from
 * createClickListener recovers this fragment and calls showConfirm with the picked index.
 * showConfirm opens an OK/Cancel alert titled with that item's text. OK then calls onFirstItem or
 * onSecondItem on the target fragment, chosen by the index. The target must implement
 * ConfirmListener and the items must exist, or showConfirm throws.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.alert.AlertDialog2;

import jp.quameto.anitrip.R;

public class ConfirmDialogFragment extends BaseOnClickDialogFragment {
    public interface ConfirmListener {
        /**
         * 2番目の項目の確認でOKが押された時の処理
         */
        void onSecondItem(DialogInterface dialog);

        /**
         * 1番目の項目の確認でOKが押された時の処理
         */
        void onFirstItem(DialogInterface dialog);
    }

    /**
     * 確認ダイアログでユーザーがとった選択に応じて処理を行う。
     *
     * @param dialog Fragmentに表示するダイアログ
     * @param which  ユーザーが選択した選択肢
     * @param target リスナー
     */
    private static void handleClick(int which, ConfirmListener target, DialogInterface dialog, int i) {
        switch (which) {
            case 0:
                target.onFirstItem(dialog);
                break;
            case 1:
                target.onSecondItem(dialog);
                break;
            default:
                break;
        }
    }

    private void showConfirm(int which) {
        // All three checks run before the alert is built, so a misconfigured caller fails on the
        // first pick rather than after the user presses OK.
        String[] items = getItems();
        if (items == null) {
            throw new IllegalStateException("No items are found.");
        }

        final Fragment target = getTargetFragment();
        if (target == null) {
            throw new IllegalStateException("No target fragment is found.");
        }

        if (!(target instanceof ConfirmListener)) {
            throw new IllegalArgumentException(
                    "Target fragment must implement " +
                            ConfirmListener.class.getSimpleName() + "interface."
            );
        }
        ConfirmListener listener = (ConfirmListener) target;

        // The picked index is captured here, so OK acts on the originally chosen item and not on
        // the alert's own button value passed in as i.
        DialogInterface.OnClickListener executeFunc = (dialog, i) ->
                handleClick(which, listener, dialog, i);

        final String title = items[which];
        final String message = getString(R.string.dialog_common_message);
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, executeFunc)
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    @NonNull
    protected DialogInterface.OnClickListener createClickListener() {
        return new ConfirmClickListener(this);
    }

    private static final class ConfirmClickListener extends WeakDialogHolder<ConfirmDialogFragment> {
        ConfirmClickListener(@NonNull ConfirmDialogFragment dialogFragment) {
            super(dialogFragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The fragment is obtained through getDialogFragment and may be null, in which case
            // the click is ignored.
            final ConfirmDialogFragment fragment = getDialogFragment();
            if (fragment == null) {
                return;
            }

            fragment.showConfirm(which);
        }
    }
}

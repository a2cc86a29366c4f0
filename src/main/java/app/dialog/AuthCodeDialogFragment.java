/*
 * Shows an ID and a code passed in as arguments, in a dialog with no title bar. Each value has its
 * own button that copies it to the clipboard and shows a short toast. createArguments writes the
 * same keys that onCreateDialog reads, so the two must change together. Copying is skipped when
 * the fragment has no activity. The close button dismisses even after the host's state has been
 * saved.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ClipboardUtils;
import app.util.ToastUtils;
import app.util3.WindowSizeHelper;

import jp.quameto.anitrip.R;

public class AuthCodeDialogFragment extends DialogFragment {

    /**
     * 認証IDを端末のクリップボードにコピーする。
     *
     * @param authId　認証ID
     * @param view    　コピーボタンのview要素を格納
     */
    private void copyAuthId(String authId, View view) {
        // getActivity returns null once the fragment is detached, so a click that arrives late
        // returns here and never reaches the clipboard helper or the toast.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ClipboardUtils.copyToClipboard(authId, activity);
        ToastUtils.showShortToast(activity, R.string.toast_copy_auth_id);
    }

    /**
     * 認証コードを端末のクリップボードにコピーする。
     *
     * @param authCode　認証コード
     * @param view      　コピーボタンのview要素を格納
     */
    private void copyAuthCode(String authCode, View view) {
        // Same detached-fragment guard as copyAuthId; only the toast text differs.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ClipboardUtils.copyToClipboard(authCode, activity);
        ToastUtils.showShortToast(activity, R.string.toast_copy_auth_code);
    }

    /**
     * クローズボタンがタップされた時の処理を行う。
     *
     * @param view クローズボタンのview要素を格納
     */
    private void onCloseClick(View view) {
        // Unlike dismiss, this does not fail when the host's state is already saved; the trade-off
        // is that the dismissal may be lost if that state is later restored.
        dismissAllowingStateLoss();
    }

    /**
     * 引数を生成する。
     *
     * @param authId   認証ID
     * @param authCode 認証コード
     * @return 生成した引数を返す。
     */
    @NonNull
    public static Bundle createArguments(@Nullable String authId, @Nullable String authCode) {
        // Either value may be null; putString stores the null as is, and onCreateDialog reads it
        // back as null for the matching TextView.
        final Bundle args = new Bundle();
        args.putString("key_auth_id", authId);
        args.putString("key_auth_code", authCode);
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_auth_id_code);
        WindowSizeHelper.setDialogWidth(dialog, getActivity(),
                R.dimen.common_dialog_max_width,
                R.dimen.common_dialog_side_margin
        );

        // Both values are held in finals, so each copy lambda below copies exactly the text shown
        // beside its own button.
        final String authId = getArguments().getString("key_auth_id");
        final String authCode = getArguments().getString("key_auth_code");

        ((TextView) dialog.findViewById(R.id.authIdTextView)).setText(authId);
        // 認証IDのコピーボタンが押された時の処理
        ((Button) dialog.findViewById(R.id.copyAuthIdButton)).setOnClickListener(
                v -> AuthCodeDialogFragment.this.copyAuthId(authId, v)
        );
        ((TextView) dialog.findViewById(R.id.authCodeTextView)).setText(authCode);
        // 認証コードのコピーボタンが押された時の処理
        ((Button) dialog.findViewById(R.id.copyAuthCodeButton)).setOnClickListener(
                v -> AuthCodeDialogFragment.this.copyAuthCode(authCode, v)
        );
        // 閉じるボタンが押された時の処理
        ((Button) dialog.findViewById(R.id.closeButton)).setOnClickListener(
                v -> AuthCodeDialogFragment.this.onCloseClick(v)
        );
        return dialog;
    }
}

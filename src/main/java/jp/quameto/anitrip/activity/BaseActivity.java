package jp.quameto.anitrip.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.alert.AlertDialog2;
import app.dialog.DialogLauncher;

import jp.quameto.anitrip.R;

/**
 * Base of the app's screens. onCreate sets the layout in layoutId, which by default holds only the
 * R.id.pagerFragment pager; a subclass sets its own layout before super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    @LayoutRes
    private int layoutId = R.layout.activity_base;

    /**
     * True once a layout other than the default has been set.
     */
    protected boolean contentChanged = false;

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        contentChanged = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }

    /**
     * False once the activity is finishing or has saved its state.
     */
    public boolean canShowDialog() {
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    @Nullable
    public <T extends DialogFragment> T showDialog(@NonNull Class<T> dialogClass, @Nullable Bundle args, @NonNull String tag) {
        return DialogLauncher.getInstance().show(getSupportFragmentManager(), dialogClass, args, tag);
    }

    /**
     * The result comes back to this activity through ActivityResultReceiver with requestCode.
     */
    @Nullable
    public <T extends DialogFragment> T showDialogForResult(@NonNull Class<T> dialogClass, @Nullable Bundle args,
                                                            int requestCode, @NonNull String tag) {
        return DialogLauncher.getInstance().showForResult(getSupportFragmentManager(), dialogClass, args,
                null, requestCode, tag);
    }

    public void showConfirmDialog(@StringRes int titleId, @StringRes int messageId, @StringRes int buttonId,
                                  @Nullable DialogInterface.OnClickListener listener) {
        new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(buttonId, listener)
                .create()
                .show();
    }
}

package app.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

/**
 * A click listener that holds its dialog fragment weakly, so a pending click does not keep it.
 */
public abstract class WeakDialogHolder<T extends DialogFragment> implements DialogInterface.OnClickListener {

    @NonNull
    private final WeakReference<T> fragmentRef;

    public WeakDialogHolder(@NonNull T dialogFragment) {
        this.fragmentRef = new WeakReference<>(dialogFragment);
    }

    @Nullable
    public T getDialogFragment() {
        return fragmentRef.get();
    }
}

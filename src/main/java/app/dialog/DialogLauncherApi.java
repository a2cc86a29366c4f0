package app.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.alert.AlertDialog2;
import app.ui.Invalidatable;

/**
 * Shows dialog fragments and the network error dialog; implemented by DialogLauncher.
 */
public interface DialogLauncherApi {

    @NonNull
    <T extends DialogFragment> T show(@NonNull FragmentManager fm,
                                      @NonNull Class<T> fragmentClass,
                                      @Nullable Bundle args,
                                      @NonNull String tag);

    /**
     * The result comes back to targetFragment (or its parent, or the activity) through
     * ActivityResultReceiver with requestCode.
     */
    @NonNull
    <T extends DialogFragment> T showForResult(@NonNull FragmentManager fm,
                                               @NonNull Class<T> fragmentClass,
                                               @Nullable Bundle args,
                                               @Nullable Fragment targetFragment,
                                               int requestCode,
                                               @NonNull String tag);

    @NonNull
    AlertDialog2 createBuilder(@NonNull Activity activity, @Nullable Invalidatable invalidatable);
}

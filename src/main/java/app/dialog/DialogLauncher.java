/*
 * Creates dialog fragments by class through reflection, attaches optional arguments and shows them
 * under a tag. The result variant also sets a target fragment and request code so the dialog can
 * report back. One instance sits in an AtomicReference and is reached through getInstance; the
 * private constructor stops other code from making more. createBuilder instead returns an
 * ActivityDialogBuilder for the given activity that has already been shown.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.alert.ActivityDialogBuilder;
import app.alert.AlertDialog2;
import app.ui.Invalidatable;

import java.util.concurrent.atomic.AtomicReference;

public final class DialogLauncher implements DialogLauncherApi {
    private static final AtomicReference<DialogLauncherApi> INSTANCE
            = new AtomicReference<>(new DialogLauncher());

    public static DialogLauncherApi getInstance() {
        // Returns whatever the reference currently holds; nothing here replaces it, so it is the
        // instance made when the class loads.
        return INSTANCE.get();
    }

    private DialogLauncher() {
    }

    @NonNull
    private <T extends DialogFragment> T instantiate(@NonNull Class<T> fragmentClass) {
        final T fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException ex) {
            throw new RuntimeException("cannot instantiate a dialog fragment.", ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
        return fragment;
    }

    @NonNull
    @Override
    public <T extends DialogFragment> T show(
            @NonNull FragmentManager fm,
            @NonNull Class<T> fragmentClass,
            @Nullable Bundle args,
            @NonNull String tag) {
        final T fragment = instantiate(fragmentClass);
        // With null args the fragment's arguments stay unset, and getArguments inside the dialog
        // returns null.
        if (args != null) {
            fragment.setArguments(args);
        }
        fragment.show(fm, tag);
        return fragment;
    }

    @NonNull
    @Override
    public <T extends DialogFragment> T showForResult(@NonNull FragmentManager fm,
                                                      @NonNull Class<T> fragmentClass,
                                                      @Nullable Bundle args,
                                                      @Nullable Fragment targetFragment,
                                                      int requestCode,
                                                      @NonNull String tag) {
        final T fragment = instantiate(fragmentClass);
        if (args != null) {
            fragment.setArguments(args);
        }
        // This must come before show so that getTargetRequestCode and ListenerResolver inside the
        // dialog already see the target and code; a null target is passed on unchanged.
        fragment.setTargetFragment(targetFragment, requestCode);
        fragment.show(fm, tag);
        return fragment;
    }

    @NonNull
    @Override
    public AlertDialog2 createBuilder(@NonNull Activity activity, @Nullable Invalidatable invalidatable) {
        return new ActivityDialogBuilder(activity, invalidatable).show();
    }
}

package o;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e.g_2;
import e.i_2;

/**
 * Passes the drawable through unchanged. Width, height and options are ignored.
 */
public class f_2 implements i_2<Drawable, Drawable> {
    @Override
    @Nullable
    public g.c_2<Drawable> b(@NonNull Drawable drawable, int width, int height, @NonNull g_2 options) {
        return d_2.d(drawable);
    }

    @Override
    public boolean a(@NonNull Drawable drawable, @NonNull g_2 options) {
        return true;
    }
}

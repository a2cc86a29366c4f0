/*
 * A concrete drawable resource; d wraps a drawable, or returns null for null.
 */
package o;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

final class d_2 extends b<Drawable> {
    private d_2(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static Resource<Drawable> d(@Nullable Drawable drawable) {
        return drawable != null ? new d_2(drawable) : null;
    }

    @Override
    public int getSize() {
        // Estimates 4 bytes per pixel of intrinsic size, at least 1. For example, 10 by 20 gives
        // 800, while a side reported as -1 gives a negative product that is clamped to 1.
        return Math.max(1, a.getIntrinsicWidth() * a.getIntrinsicHeight() * 4);
    }

    @Override
    @NonNull
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>)this.a.getClass();
    }

    @Override
    public void recycle() {

    }
}

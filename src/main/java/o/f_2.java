/*
 * A Glide decoder that passes a drawable through unchanged, wrapped by d_2.d, and ignores width,
 * height and options. handles accepts every drawable, so it applies to any Drawable source.
 */
package o;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class f_2 implements ResourceDecoder<Drawable, Drawable> {
    @Override
    @Nullable
    public Resource<Drawable> decode(@NonNull Drawable drawable, int width, int height, @NonNull Options options) {
        return d_2.d(drawable);
    }

    @Override
    public boolean handles(@NonNull Drawable drawable, @NonNull Options options) {
        return true;
    }
}

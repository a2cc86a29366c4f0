/*
 * A base Glide resource around a non-null Drawable. get hands out a new drawable from the constant
 * state when one exists, so each caller gets its own bounds and state; otherwise it returns the
 * wrapped instance. initialize prepares the bitmap, or a GIF's first frame, for drawing ahead of
 * use. Size, class and recycling are left to subclasses.
 */
package o;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class b<T extends Drawable> implements Resource<T>, Initializable {
    protected final T a;

    public b(T drawable) {
        this.a = Preconditions.checkNotNull(drawable);
    }

    @Override
    @NonNull
    public final T get() {
        Drawable.ConstantState constantState = this.a.getConstantState();
        return constantState == null ? this.a : (T) constantState.newDrawable();
    }

    @Override
    public void initialize() {
        Drawable drawable = this.a;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable)drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable)drawable).getFirstFrame().prepareToDraw();
        }
    }
}

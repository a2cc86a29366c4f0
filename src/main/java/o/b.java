package o;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import z.j_2;

/**
 * Wraps one drawable. get returns a fresh copy from its constant state when there is one, and
 * otherwise the same instance.
 */
public abstract class b<T extends Drawable> implements g.c_2<T>, g.b {
    protected final T a;

    public b(T drawable) {
        this.a = (T) j_2.d(drawable);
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
        } else if (drawable instanceof q.c_2) {
            ((q.c_2)drawable).e().prepareToDraw();
        }
    }
}

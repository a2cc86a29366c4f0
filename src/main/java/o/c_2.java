package o;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

/**
 * Typed subclass of TransitionOptions for Drawable with no members of its own.
 */
public final class c_2 extends TransitionOptions<c_2,Drawable> {
}

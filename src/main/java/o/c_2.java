package o;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.k_2;

/**
 * Typed subclass of k_2 for Drawable with no members of its own.
 */
public final class c_2 extends k_2<c_2,Drawable> {
}

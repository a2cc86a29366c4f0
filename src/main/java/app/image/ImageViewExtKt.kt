/*
 * Glide helpers that load images into an ImageView, each skipping the request when the context is
 * a finishing or destroyed activity. loadImageWithPlaceholders is the shared path: it takes a
 * loading drawable and an error drawable and applies a fade-in transition. loadImage,
 * loadWallpaperThumbnail and loadUserIcon only choose which drawables to pass to it. loadBitmap
 * and loadImageCrossFade load without placeholders.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.quameto.anitrip.R

/**
 * Returns false only for an Activity that is destroyed or finishing, so any other Context, such as
 * an application context, counts as alive.
 */
public fun Context.isActivityAlive(): Boolean {
    if (this is Activity) {
        if (isDestroyed || isFinishing) {
            return false
        }
    }
    return true
}

/**
 * Uses the generic loading and no-image icons, and a failed load shows the no-image icon.
 */
public fun ImageView.loadImage(
    context: Context,
    url: String?,
) {
    loadImageWithPlaceholders(
        context,
        url,
        R.drawable.ico_ar_loading,
        R.drawable.ico_ar_noimage,
    )
}

public fun ImageView.loadBitmap(
    context: Context,
    bitmap: Bitmap?,
    dontAnimate: Boolean,
) {
    if (!context.isActivityAlive()) {
        return
    }
    // Both branches apply the same fade-in transition, and the flag only adds dontAnimate() to the
    // request.
    if (dontAnimate) {
        Glide.with(context).load(bitmap).dontAnimate().transition(
            DrawableTransitionOptions().transition(android.R.anim.fade_in),
        ).into(this)
    } else {
        (Glide.with(context).load(bitmap).transition(DrawableTransitionOptions().transition(android.R.anim.fade_in))).into(this)
    }
}

public fun ImageView.loadWallpaperThumbnail(context: Context, url: String?) {
    loadImageWithPlaceholders(
        context,
        url,
        R.drawable.loading_wallpaper_thumbnail,
        R.drawable.noimage_wallpaper_thumbnail,
    )
}

public fun ImageView.loadImageWithPlaceholders(
    context: Context,
    url: String?,
    placeholderRes: Int,
    errorRes: Int,
    dontAnimate: Boolean = false,
) {
    // Returning early leaves the view showing whatever image it already had.
    if (!context.isActivityAlive()) {
        return
    }
    if (dontAnimate) {
        (Glide.with(context).load(url).dontAnimate().placeholder(placeholderRes).transition(
            DrawableTransitionOptions().transition(android.R.anim.fade_in),
        ).error(errorRes)).into(this)
    } else {
        (Glide.with(context).load(url).placeholder(placeholderRes).transition(
            DrawableTransitionOptions().transition(android.R.anim.fade_in),
        ).error(errorRes)).into(this)
    }
}

public fun ImageView.loadImageCrossFade(
    context: Context,
    url: String?,
    dontAnimate: Boolean = false,
) {
    if (!context.isActivityAlive()) {
        return
    }
    if (dontAnimate) {
        Glide.with(context).load(url).dontAnimate().transition(
            DrawableTransitionOptions().transition(android.R.anim.fade_in),
        ).into(this)
    } else {
        (Glide.with(context).load(url).transition(DrawableTransitionOptions().transition(android.R.anim.fade_in))).into(this)
    }
}

public fun ImageView.loadUserIcon(
    context: Context,
    url: String?,
    small: Boolean = true,
) {
    // User icons always load with dontAnimate set, and small picks the small drawable pair over
    // the middle one.
    if (small) {
        loadImageWithPlaceholders(
            context,
            url,
            R.drawable.loading_user_icon_small,
            R.drawable.noimage_user_icon_small,
            true,
        )
    } else {
        loadImageWithPlaceholders(
            context,
            url,
            R.drawable.loading_user_icon_middle,
            R.drawable.noimage_user_icon_middle,
            true,
        )
    }
}

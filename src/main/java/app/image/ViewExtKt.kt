package app.image

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * True shows the view, false removes it from the layout.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * True removes the view from the layout, false shows it.
 */
fun View.render(hidden: Boolean) {
    setVisible(!hidden)
}

/**
 * A transparent background with a border of the given width (px) and corner radius (px).
 */
fun View.setBorder(width: Int, color: Int, radius: Float) {
    background = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        setStroke(width, color)
        cornerRadius = radius
    }
}

/**
 * A background filled with color, with the given corner radius (px).
 */
fun View.setRoundedBackground(color: Int, radius: Float) {
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}

/**
 * Loads the image with rounded corners; nothing happens once the activity is gone.
 */
fun ImageView.loadRoundedImage(context: Context, url: String?) {
    if (!context.isActivityAlive()) {
        return
    }
    Glide.with(context).load(url).transform(RoundedCorners(context.dpToPx(4f).toInt())).into(this)
}

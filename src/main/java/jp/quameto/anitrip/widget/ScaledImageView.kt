/*
 * An image view that keeps its measured width and sets its height from the drawable's aspect
 * ratio.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

open class ScaledImageView @JvmOverloads constructor(context: Context,
                                                     attributeSet: AttributeSet?,
                                                     defStyleAttr: Int = 0) : AppCompatImageView(context, attributeSet, defStyleAttr) {
    val viewCache = mutableMapOf<Int, View>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = drawable
        // A zero intrinsic width would divide by zero, so then the normal measurement is kept.
        // Example: width 1000 with a 400x300 drawable gives height 750.
        if (getDrawable() != null && getDrawable().intrinsicWidth != 0) {
            setMeasuredDimension(measuredWidth, (measuredWidth * (drawable!!.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat())).toInt())
        }
    }
}

/*
 * An image view that keeps its measured height and derives its width from the drawable's aspect
 * ratio. With no drawable, or one whose intrinsic height is 0, the normal measurement stands.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class VerticalScaledImageView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0,
    ) : AppCompatImageView(
            context,
            attrs,
            defStyle,
        ) {
        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            val d = drawable

            if (d != null) {
                // keep the drawable's aspect ratio at the measured height
                if (d.intrinsicHeight != 0) {
                    // The zero-height check above avoids dividing by zero. For example, a height
                    // of 300 and a 400 by 200 drawable give a width of 300 * 2.0 = 600, truncated
                    // to an int.
                    val w = measuredHeight * (d.intrinsicWidth.toFloat() / d.intrinsicHeight)
                    setMeasuredDimension(w.toInt(), measuredHeight)
                }
            }
        }
    }

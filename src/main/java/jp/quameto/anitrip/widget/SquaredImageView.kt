/*
 * An image view measured as a square. The normal image view measurement runs first, then the
 * height is forced to equal the measured width, so a width of 200 gives 200 by 200.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquaredImageView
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
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }

/*
 * An image view that keeps the aspect ratio and tints its image from the pressed_color state list.
 * The tint is picked again on every drawable state change, so pressing and releasing switch it.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import jp.quameto.anitrip.R

class ScaledPressableImageView : ScaledImageView {
    val pressableViewCache = mutableMapOf<Int, View>()

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {}

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val colorStateList = resources.getColorStateList(R.color.pressed_color, null)
        if (colorStateList != null) {
            // A state with no entry in the list gets color 0, which is fully transparent.
            setColorFilter(colorStateList.getColorForState(drawableState, 0))
        }
    }
}

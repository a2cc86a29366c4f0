/*
 * An aspect-ratio image view whose picture is clipped to the shape of a placeholder drawable. The
 * placeholder is drawn into an offscreen layer, and a second layer is composited onto it with
 * SRC_IN. The image therefore shows only where the placeholder has pixels, and the placeholder
 * stays visible under any transparent parts of the image. The layer bounds come from
 * onSizeChanged, which must run before onDraw.
 */
package jp.quameto.anitrip.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import jp.quameto.anitrip.R

class ScaledRoundImageView @JvmOverloads constructor(context: Context,
                                                     attributeSet: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ScaledImageView(context, attributeSet, defStyleAttr) {
    val roundViewCache = mutableMapOf<Int, View>()

    private val maskPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
   }

    private val borderPaint = Paint()
    private val placeholder: Drawable = resources.getDrawable(R.drawable.shape_noimage_diary_thumbnail_banner)
    private var bounds: Rect? = null
    private var boundsF: RectF? = null

    override fun onDraw(canvas: Canvas) {
        // The outer layer collects the placeholder and the masked image.
        val saveCount = canvas.saveLayer(boundsF, borderPaint, Canvas.ALL_SAVE_FLAG)
        placeholder.run {
            setBounds(this@ScaledRoundImageView.bounds!!)
            draw(canvas)
        }
        // On restore, the image layer is blended with SRC_IN, so it keeps only the pixels that
        // overlap the placeholder.
        canvas.saveLayer(boundsF, maskPaint, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)
        // Pops both layers, inner first, so the mask applies before the result reaches the canvas.
        canvas.restoreToCount(saveCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds are cached here and not in onDraw, so no Rect is allocated each frame.
        bounds = Rect(0, 0, w, h)
        boundsF = RectF(this.bounds)
    }
}

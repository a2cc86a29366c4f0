/*
 * Draws the layout and its children with rounded corners. Each draw renders the whole view into an
 * offscreen ARGB bitmap and then draws a cached alpha mask over it with CLEAR, so the area the
 * mask covers is erased before the bitmap is copied to the real canvas. The mask is opaque only
 * outside a rounded rectangle of the configured radius, and it is rebuilt when the canvas size
 * changes.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.attrs.AttributeIds;

public class RoundClipRelativeLayout extends RelativeLayout {
    private int cornerRadius;
    private Bitmap maskBitmap;
    private Paint paint, maskPaint;

    public RoundClipRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RoundClipRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                AttributeIds.roundClipRelativeLayout, defStyleAttr, 0);
        // Index 0 of the styled attribute array gives the radius in pixels; when it is unset the
        // radius is 0.
        cornerRadius = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        initPaints();
    }

    private Bitmap createMask(int width, int height) {
        // ALPHA_8 stores coverage only, which is all the mask needs.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(0xffffffff); // White Color
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, width, height);
        // Clearing the rounded rectangle leaves the mask opaque only at the corners. With a radius
        // of 0 the whole mask is cleared, so nothing is erased.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return mask;
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // ViewGroups skip their own drawing by default; this makes the overridden draw() run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size bitmap is allocated on every draw, so the cost grows with the view's
        // area.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas bmpCanvas = new Canvas(bitmap);
        // Children are drawn into the offscreen bitmap so that the corners can be erased before
        // the result reaches the screen.
        super.draw(bmpCanvas);

        // Built from the canvas size and rebuilt whenever that size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight())
          maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());

        // The CLEAR paint erases the parts of the copy covered by the mask's opaque corners.
        bmpCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }
}

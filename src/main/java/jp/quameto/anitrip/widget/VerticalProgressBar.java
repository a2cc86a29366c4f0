/*
 * Draws a progress bar vertically. A drawable's level carries the fill, and the view lays that
 * drawable over its padded content area. The constructor reads max, progress, size limits and the
 * drawable from XML attributes, falling back to a gray track with a white fill clipped from the
 * top. setMax and setProgress clamp the values and call refreshProgress, which turns progress /
 * max into a level and sets it on the progress layer. onMeasure sizes the view from the drawable's
 * intrinsic size within the min and max limits, and onSizeChanged keeps the drawable's bounds
 * equal to the content area.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A progress bar that runs from top to bottom: progress 0 fills nothing, progress max fills the
 * whole height. The progress drawable gets the level progress / max * 10000, as ProgressBar's.
 */
public class VerticalProgressBar extends View {
    private static final int MAX_LEVEL = 10000;

    // android:maxWidth, maxHeight, max, progress, progressDrawable, minWidth, minHeight, in the
    // rising id order obtainStyledAttributes needs.
    private static final int[] ATTRS = {
            android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.max,
            android.R.attr.progress, android.R.attr.progressDrawable,
            android.R.attr.minWidth, android.R.attr.minHeight };

    int minWidth;
    int maxWidth;
    int minHeight;
    int maxHeight;
    private int progress;
    private int max;
    private Drawable progressDrawable;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each value is read by its index in ATTRS, so these indexes must follow that array's
        // order.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        // Defaults are in raw pixels: width 48, height unlimited, max 100, and minimum width and
        // height 24 each.
        maxWidth = a.getDimensionPixelSize(0, 48);
        maxHeight = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
        max = a.getInt(2, 100);
        Drawable drawable = a.getDrawable(4);
        minWidth = a.getDimensionPixelSize(5, 24);
        minHeight = a.getDimensionPixelSize(6, 24);
        // Read before recycle, since the typed array cannot be used afterwards.
        int initialProgress = a.getInt(3, 0);
        a.recycle();
        if (drawable == null) {
            drawable = new LayerDrawable(new Drawable[] {
                    new ColorDrawable(Color.LTGRAY),
                    new ClipDrawable(new ColorDrawable(Color.WHITE), Gravity.TOP, ClipDrawable.VERTICAL) });
        }
        setProgressDrawable(drawable);
        // Progress starts at 0, so an initial value of 0 skips the refresh. setProgressDrawable
        // has already set the level for that case.
        setProgress(initialProgress, false);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0. The progress is then cut down to the new max, and the drawable
        // is refreshed even when nothing changed.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        refreshProgress(false);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    public synchronized void setProgress(int progress, boolean fromUser) {
        // Clamps into 0..max: with max 100, 150 becomes 100 and -5 becomes 0. An unchanged value
        // does not refresh.
        progress = Math.max(0, Math.min(max, progress));
        if (progress != this.progress) {
            this.progress = progress;
            refreshProgress(fromUser);
        }
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            // Detaches the old drawable so its invalidations no longer reach this view.
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // During construction the size is still 0, so the bounds stay empty until
            // onSizeChanged sets them.
            drawable.setBounds(0, 0, getWidth() - getPaddingRight() - getPaddingLeft(), getHeight() - getPaddingBottom() - getPaddingTop());
        }
        refreshProgress(false);
        // A new drawable may have a different intrinsic size, which onMeasure uses.
        requestLayout();
    }

    public Drawable getCurrentDrawable() {
        return progressDrawable;
    }

    /**
     * Called with the new scale (progress / max) whenever the progress changes.
     */
    void onProgressRefresh(float scale, boolean fromUser) {}

    private void refreshProgress(boolean fromUser) {
        // A max of 0 gives scale 0 and so avoids dividing by zero.
        float scale = max > 0 ? (float) progress / max : 0f;
        Drawable d = progressDrawable;
        if (d != null) {
            Drawable progressLayer = d instanceof LayerDrawable
                    ? ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress) : null;
            // For example, progress 25 of max 100 gives scale 0.25 and level 2500. The default
            // vertical ClipDrawable with TOP gravity then shows the top quarter.
            int level = (int) (scale * MAX_LEVEL);
            // A layer list without a progress id passes the level to every layer.
            (progressLayer != null ? progressLayer : d).setLevel(level);
        }
        onProgressRefresh(scale, fromUser);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = progressDrawable;
        if (d != null) {
            canvas.save();
            // The bounds start at 0,0, so the canvas is shifted by the padding to place the
            // drawable inside it.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = progressDrawable;
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // A color drawable has intrinsic size -1, so with the defaults the width becomes
            // max(24, min(48, -1)) = 24.
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most measure spec override the wanted size.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, w - getPaddingRight() - getPaddingLeft(), h - getPaddingBottom() - getPaddingTop());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the progress drawable, sent through its callback, redraw this
        // view.
        return who == progressDrawable || super.verifyDrawable(who);
    }
}

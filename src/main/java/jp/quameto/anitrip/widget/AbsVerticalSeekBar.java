package jp.quameto.anitrip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.attrs.AttributeIds;

/**
 * A vertical extension of {@link VerticalProgressBar} that adds a draggable thumb.
 * The user can touch the thumb and drag it up or down to set the current progress level or use the arrow keys.
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {
    private float thumbAlpha;
    boolean touchEnabled = true;
    float touchOffset;
    private int keyProgressIncrement = 1;
    private Drawable thumb;
    private int thumbOffset;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 is the thumb and index 1 the thumb offset. setThumb must run first because it
        // sets the offset to half the thumb height, which is then the default for index 1.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.verticalSeekBar, defStyleAttr, 0);
        setThumb(a.getDrawable(0));
        setThumbOffset(a.getDimensionPixelOffset(1, getThumbOffset()));
        a.recycle();

        // When the attribute is absent, the disabled alpha is 0.5. It is read before recycle.
        a = context.obtainStyledAttributes(attrs, AttributeIds.disabledAlpha, 0, 0);
        thumbAlpha = a.getFloat(0, 0.5f);

        a.recycle();
    }

    /**
     * Called only on ACTION_MOVE. A parent can still intercept the initial down, but not a drag
     * already in progress.
     */
    private void disallowParentIntercept() {
        ViewParent vp = getParent();
        if (vp != null)
            vp.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * For a rh of 200 with 10px padding top and bottom, a 20px thumb and an offset of 10, thumbTop
     * is scale * (180 - 20 + 20). At scale 0.5 that is 90. A "top" of Integer.MIN_VALUE keeps the
     * thumb's current left and right; any other value becomes the left edge.
     */
    private void positionThumb(int rh, Drawable thumb, float scale, int top) {
        int available = rh - getPaddingTop() - getPaddingBottom();
        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        int thumbTop = (int) (scale * (available - thumbHeight + thumbOffset * 2));
        int left, right;
        if (top == Integer.MIN_VALUE) {
            Rect bounds = thumb.getBounds();
            left = bounds.left;
            right = bounds.right;
        } else {
            left = top;
            right = left + thumbWidth;
        }
        thumb.setBounds(left, thumbTop, right, thumbTop + thumbHeight);
    }

    private void moveThumbToTouch(MotionEvent event) {
        float progressScale = 0f;
        float offset = 0f;
        final int rh = getHeight();
        int available = rh - getPaddingTop() - getPaddingBottom();
        // y is flipped to measure from the bottom. Touches in the bottom padding clamp to scale 0,
        // which means progress max. Touches in the top padding clamp to scale 1, which means
        // progress 0. touchOffset is added only between those bounds.
        int y = rh - (int) event.getY();
        if (y < getPaddingBottom()) {
            progressScale = 0.0f;
        } else if (y > rh - getPaddingTop()) {
            progressScale = 1.0f;
        } else {
            // With rh 200, padding 10/10 and a touch at getY 50, y is 150 and the scale is 140/180
            // ≈ 0.78. With max 100 that gives progress 22, before touchOffset.
            progressScale = (float) (y - getPaddingBottom()) / (float) available;
            offset = this.touchOffset;
        }
        final int max = getMax();
        setProgress((int) (offset + (1.0f - progressScale) * max), true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // Only the progress drawable is dimmed when disabled, for example 0.5 * 255 = 127. The
            // thumb only receives state changes.
            final int alpha = isEnabled() ? 0xFF : (int) (thumbAlpha * 0xFF);
            progressDrawable.setAlpha(alpha);
        }
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            thumb.setState(state);
        }
    }

    /**
     * Repositions the thumb when the progress changes.
     */
    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = this.thumb;
        if (thumb != null) {
            // Integer.MIN_VALUE keeps the horizontal bounds that onSizeChanged set.
            positionThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    /**
     * Notification that the progress level has changed by clicking on the arrow keys.
     */
    void onKeyProgressChanged() {}

    /**
     * @return The draw offset in pixels.
     */
    public int getThumbOffset() {
        return thumbOffset;
    }

    /**
     * Notification that the user has started a touch gesture.
     */
    void onStartTrackingTouch() {}

    /**
     * Notification that the user has finished a touch gesture.
     * 
     * @see #onStartTrackingTouch()
     */
    void onStopTrackingTouch() {}

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thumb != null) {
            canvas.save();

            // Translate by the padding, leaving room above for the thumb offset
            canvas.translate(getPaddingLeft(),
                    getPaddingTop() - thumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        final int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At either limit the key goes to super.onKeyDown, so focus navigation can take
                // it.
                if (progress < getMax()) {
                    setProgress(progress + keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
            break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0) {
                    setProgress(progress - keyProgressIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable progressDrawable = getCurrentDrawable();

        final Drawable thumb = this.thumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        // The width comes from the wider of the thumb and the track plus horizontal padding, and
        // only when a progress drawable exists. The height is clamped between minHeight and maxHeight.
        final int trackWidth = Math.max(this.minWidth, Math.min(this.maxWidth, progressDrawable != null ? progressDrawable.getIntrinsicWidth() : 0));
        int trackHeight = progressDrawable != null ? progressDrawable.getIntrinsicHeight() : 0;
        int dw = 0;
        int dh = 0;
        if (progressDrawable != null) {
            dw = Math.max(thumbWidth, trackWidth);
            trackHeight = Math.max(this.minHeight, Math.min(this.maxHeight, trackHeight));
            dh = trackHeight;
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    /**
     * @see View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable progressDrawable = getCurrentDrawable();
        Drawable thumb = this.thumb;
        final int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        final int trackWidth = Math.min(this.maxWidth, w - getPaddingRight() - getPaddingLeft());
        float scale;
        final int max = getMax();
        if (max > 0) {
            scale = (float) getProgress() / (float) max;
        } else {
            scale = 0.0f;
        }
        // When the thumb is wider than the track, the track is inset and the thumb's left edge
        // goes negative. For example, a thumb of 40 and a track of 20 give a gap of 10, a track
        // inset 10 on each side, and a thumb left of -10.
        if (thumbWidth > trackWidth) {
            final int gapForCenteringTrack = (thumbWidth - trackWidth) / 2;
            if (thumb != null) {
                positionThumb(h, thumb, scale, gapForCenteringTrack * -1);
            }
            if (progressDrawable != null) {
                progressDrawable
                        .setBounds(gapForCenteringTrack, 0, w - getPaddingRight() - getPaddingLeft() - gapForCenteringTrack, h - getPaddingBottom() - getPaddingTop());
            }
        } else {
            if (progressDrawable != null) {
                progressDrawable.setBounds(0, 0, w - getPaddingRight() - getPaddingLeft(), h - getPaddingBottom() - getPaddingTop());
            }
            // When the thumb is narrower, it is centred in the track. A track of 30 and a thumb of
            // 20 give a left edge of 5.
            final int gap = (trackWidth - thumbWidth) / 2;
            if (thumb != null) {
                positionThumb(h, thumb, scale, gap);
            }
        }
    }

    /**
     * @see View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets other views receive the event while touch is off or the view is
        // disabled.
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                moveThumbToTouch(event);
            break;
            case MotionEvent.ACTION_MOVE:
                moveThumbToTouch(event);
                disallowParentIntercept();
            break;
            case MotionEvent.ACTION_UP:
                moveThumbToTouch(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
            break;
            // A cancel does not move the thumb, so progress stays at the last move.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
            break;
        }

        return true;
    }

    /**
     * Sets the amount by which up / down key presses increment / decrement the progress.
     *
     * @param increment The amount to increment or decrement the progress by when the user presses an arrow key.
     */
    public void setKeyProgressIncrement(int increment) {
        // Only the magnitude is kept; the key decides the direction.
        keyProgressIncrement = (increment < 0) ? -increment : increment;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        int keyProgressIncrement = this.keyProgressIncrement;
        // The zero check runs first, so the division never divides by 0. With max 1000 and an
        // increment of 1, 1000 / 1 > 20, so the increment becomes round(1000 / 20) = 50.
        if (keyProgressIncrement == 0 || (getMax() / keyProgressIncrement) > 20) {
            // It will take the user too long to change this via keys, change it to something more reasonable
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    /**
     * Define the drawable used for the thumb.
     * 
     * @param thumb Drawable representing the thumb
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            // This overwrites any offset set earlier. To override it, call setThumbOffset after
            // setThumb. A null thumb leaves the old offset.
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.thumb = thumb;
        invalidate();
    }

    /**
     * @param offset The draw offset in pixels to use
     */
    public void setThumbOffset(int offset) {
        thumbOffset = offset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations coming from the thumb's callback redraw this view.
        return who == thumb || super.verifyDrawable(who);
    }
}

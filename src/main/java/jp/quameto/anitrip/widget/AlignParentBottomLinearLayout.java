/*
 * A LinearLayout that turns itself to follow an orientation mode given from outside, rather than
 * relying on the window rotating. setOrientationMode stores the mode and requests a layout.
 * onMeasure then picks the bottom margin for that mode and forces the width to the screen's width
 * or height. onLayout sets the pivot, rotation and vertical translation so the turned strip sits
 * along the matching screen edge. All screen sizes come from the window's visible display frame,
 * read again on each pass.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import orientation.ArOrientation;

public class AlignParentBottomLinearLayout extends LinearLayout
{
    private int               portraitMarginBottom;
    private int               landscapeMarginBottom;
    /**
     * Starts as UNKNOWN, and setOrientationMode never restores it. Until the first valid mode
     * arrives, the layout behaves like portrait: no rotation, no translation, the portrait margin
     * and the full screen width.
     */
    private ArOrientation          orientationMode = ArOrientation.ORIENTATION_UNKNOWN;

    public AlignParentBottomLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AlignParentBottomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Runs after the children are laid out, so getHeight already holds the new height that the
        // landscape pivots use.
        super.onLayout(changed, l, t, r, b);
        final PointF pivot = getPivotForOrientation(orientationMode);
        setPivotX(pivot.x);
        setPivotY(pivot.y);
        setRotation(getRotationForOrientation(orientationMode));
        setTranslationY(getTranslationYForOrientation(orientationMode));
    }

    private float getRotationForOrientation(ArOrientation orientationMode)
    {
        float rotation = 0.0f;
        switch (orientationMode)
        {
            case ORIENTATION_PORTRAIT:
                rotation = 0.0f;
                break;
            case ORIENTATION_LANDSCAPE:
                // Positive view rotation is clockwise. In landscape the view's measured width is
                // the screen height, so after the quarter turn it spans the screen vertically.
                rotation = 90.0f;
                break;
            case ORIENTATION_LANDSCAPE_REVERSE:
                rotation = -90.0f;
                break;
        }
        return rotation;
    }

    private int getMarginBottomForOrientation(ArOrientation orientationMode)
    {
        int margin = 0;
        switch (orientationMode)
        {
            case ORIENTATION_PORTRAIT:
                margin = this.portraitMarginBottom;
                break;
            case ORIENTATION_LANDSCAPE:
                margin = this.landscapeMarginBottom;
                break;
            case ORIENTATION_LANDSCAPE_REVERSE:
                margin = this.landscapeMarginBottom;
                break;
            default:
                margin = this.portraitMarginBottom;
        }
        return margin;
    }

    private PointF getPivotForOrientation(ArOrientation orientationMode)
    {
        Rect visibleRect = new Rect();
        getWindowVisibleDisplayFrame(visibleRect);
        // The right edge of the visible frame serves as the screen width and its bottom edge as
        // the height. This matches the real size only when the frame starts at the origin.
        final int screenWidth = visibleRect.right;

        PointF pivot = new PointF(getPivotX(), getPivotY());
        switch (orientationMode)
        {
            case ORIENTATION_PORTRAIT:
                pivot.set(getPivotX(), getPivotY());
                break;
            case ORIENTATION_LANDSCAPE:
                // Pivots on the bottom-left corner, so the quarter turn swings the strip about
                // that corner.
                pivot.set(0, getHeight());
                break;
            case ORIENTATION_LANDSCAPE_REVERSE:
                // Pivots on the point at the screen's width and at the view's bottom, so the turn
                // happens about the right screen edge.
                pivot.set(screenWidth, getHeight());
                break;
            default:
                pivot.set(getPivotX(), getPivotY());
        }
        return pivot;
    }

    private float getTranslationYForOrientation(ArOrientation orientationMode)
    {
        Rect visibleRect = new Rect();
        getWindowVisibleDisplayFrame(visibleRect);
        final int screenWidth = visibleRect.right;
        final int screenHeight = visibleRect.bottom;
        float translationY = 0.0f;
        switch (orientationMode)
        {
            case ORIENTATION_PORTRAIT:
                translationY = 0.0f;
                break;
            case ORIENTATION_LANDSCAPE:
                // Moves the turned strip up by the full screen height to bring it back into view
                // after the rotation about the bottom-left pivot.
                translationY = -screenHeight;
                break;
            case ORIENTATION_LANDSCAPE_REVERSE:
                translationY = -screenWidth;
                break;
        }
        return translationY;
    }

    private int getMeasuredWidthForOrientation(ArOrientation orientationMode)
    {
        Rect visibleRect = new Rect();
        getWindowVisibleDisplayFrame(visibleRect);
        final int screenWidth = visibleRect.right;
        final int screenHeight = visibleRect.bottom;

        // For UNKNOWN no case matches, so the width stays at the screen width as in portrait.
        int measuredWidth = screenWidth;
        switch (orientationMode)
        {
            case ORIENTATION_PORTRAIT:
                measuredWidth = screenWidth;
                break;
            case ORIENTATION_LANDSCAPE:
                measuredWidth = screenHeight;
                break;
            case ORIENTATION_LANDSCAPE_REVERSE:
                measuredWidth = screenHeight;
                break;
        }
        return measuredWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The margin is written into the existing params object during measure. The cast requires
        // the parent to supply MarginLayoutParams, and the parent uses the new margin when it lays
        // this view out.
        layoutParams.bottomMargin = getMarginBottomForOrientation(orientationMode);
        // Keeps the height from the normal measure but replaces the width, ignoring the width
        // spec. In landscape, for example, a screen 1080 wide and 1920 high gives a width of 1920.
        setMeasuredDimension(getMeasuredWidthForOrientation(orientationMode), getMeasuredHeight());
    }

    /**
     * Requests no layout, so the new margin shows only at the next measure pass, such as the one
     * after an orientation change.
     */
    public void setLandscapeMarginBottom(int landscapeMarginBottom)
    {
        this.landscapeMarginBottom = landscapeMarginBottom;
    }

    public void setOrientationMode(ArOrientation orientationMode)
    {
        // Ignores UNKNOWN so the last known orientation stays in effect.
        if (orientationMode == ArOrientation.ORIENTATION_UNKNOWN)
        {
            return;
        }
        // Relayout only on a real change, so repeated calls with the same mode cost nothing.
        if (this.orientationMode != orientationMode)
        {
            this.orientationMode = orientationMode;
            requestLayout();
        }
    }

    /**
     * Like the landscape setter, this applies at the next measure pass.
     */
    public void setPortraitMarginBottom(int portraitMarginBottom)
    {
        this.portraitMarginBottom = portraitMarginBottom;
    }

}

/*
 * Sizes the list to the summed height of its children and dividers, so it does not scroll inside a
 * scrolling parent. A global-layout listener recomputes that sum after each layout and requests a
 * new layout when the sum differs from the height used in the last measure. onMeasure then
 * measures with that exact height and pins it into the layout params. The listener is registered
 * in the constructors, registered again on attach and removed on detach.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

public class ExpandableHeightListView extends ListView {
    
    /**
     * A single listener instance is kept so that the same object can be removed and added again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> refreshHeight();

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        // Removing before adding keeps exactly one registration on the observer that is in use
        // once the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    int measuredListHeight = 0;

    private int calculateListHeight() {
        int childCount = getCount();
        int dividerHeight = 0;

        // A divider counts only when both a drawable and a positive height are set; otherwise rows
        // are summed with no gaps.
        if (getDividerHeight() > 0 && getDivider() != null) {
            dividerHeight = getDividerHeight();
        }

        int listHeight = 0;
        int childHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);

            if (v != null) {
                childHeight = v.getMeasuredHeight();
            }

            // The divider is added before every row except the first. For 3 rows of 100 px with a
            // 2 px divider: 100 + 102 + 102 = 304.
            listHeight = listHeight + ((childHeight) + (i > 0 ? dividerHeight : 0));
        }
        return listHeight;
    }

    private void refreshHeight() {
        int newHeight = calculateListHeight();
        if (measuredListHeight != newHeight) {
            // A changed sum triggers onMeasure again, which stores the new value; once the sum
            // stops changing, no further layout is requested.
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (Integer.MAX_VALUE >> 7), MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
            measuredListHeight = 0;
        } else {
            int listHeight = calculateListHeight();

            // EXACTLY forces the list to the computed content height and ignores the parent's
            // limit.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));

            getLayoutParams().height = getMeasuredHeight();
            // Holds the summed child height; the empty branch sets it to 0.
            measuredListHeight = listHeight;
        }
    }
}

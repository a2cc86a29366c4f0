/*
 * Measures the grid to the full height of all its rows, so it can sit inside a scrolling parent
 * without scrolling itself. With no children yet it measures against a large AT_MOST bound.
 * Otherwise it groups children into rows of numColumns, stretches each child in a row to that
 * row's tallest measured height, and sums the rows plus a spacing resource into an EXACTLY height.
 * Each pass also writes the result into its own layout params, which pins the height the parent
 * sees.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import jp.quameto.anitrip.R;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // item count
        int count = getCount();

        // item view count
        int childCount = getChildCount();

        // horizontal num
        int numColumns = getNumColumns();

        // Without laid-out children there are no row heights to read, so this path measures
        // against an open bound of Integer.MAX_VALUE >> 7 (16777215 px); that pass also measures
        // the children that the next pass reads.
        if (numColumns < 0 || childCount == 0) {
            // no item or no childView
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (Integer.MAX_VALUE >> 7), MeasureSpec.AT_MOST));
            // Pinning the layout-param height makes the parent's next pass hand back this same
            // height instead of its own constraint.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            // The gap between rows comes from a dimension resource, not from the grid's own
            // vertical-spacing setting; it is added only between rows, never after the last.
            final int gridSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.top_group_grid_vertical_spacing);
            int childHeightTotal = 0;
            // the running maximum is reset at the start of each line
            int childHeightMax = 0;

            // With 5 items and 2 columns, rows 0, 1 and 2 run (0, 2 and 4 are all below 5), and
            // row 2 covers indices 4 and 5.
            for (int line = 0; line * numColumns < count; line++) {
                childHeightMax = 0;
                // loop for 1line
                for (int index = line * numColumns; index < (line + 1) * numColumns; index++) {
                    // Indices past the last child, such as 5 in a 5-item grid, return null and are
                    // skipped.
                    View v = getChildAt(index);
                    if (v != null) {
                        // super.onMeasure has not run yet in this pass, so these are the heights
                        // from the previous measure.
                        int childHeight = v.getMeasuredHeight();
                        if (childHeightMax < childHeight) {
                            childHeightMax = childHeight;
                        }
                    }
                }

                // make height qual, use max
                // loop for 1line
                for (int index = line * numColumns; index < (line + 1) * numColumns; index++) {
                    View v = getChildAt(index);
                    if (v != null) {
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        // Giving every child in the row the tallest height makes the row's cells
                        // equal on the next layout.
                        layoutParams.height = childHeightMax;
                    }
                }

                // add to total
                childHeightTotal += childHeightMax;

                // not add for last line
                if ((line + 1) * numColumns < count) {
                    // For 5 items in 2 columns, spacing follows rows 0 and 1 only: total = h0 + s
                    // + h1 + s + h2.
                    childHeightTotal += gridSpacing;
                }
            }

            //　mesure onece more
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(childHeightTotal, MeasureSpec.EXACTLY));

            // keep size
            getLayoutParams().height = getMeasuredHeight();
        }
    }
}

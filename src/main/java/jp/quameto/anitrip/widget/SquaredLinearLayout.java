package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Helper Widgets
 */

public class SquaredLinearLayout extends LinearLayout {
    public SquaredLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SquaredLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller spec size: 300 wide by 200 high gives 200×200. An UNSPECIFIED
        // height (a vertical list) sets no limit, so the side is the width.
        int minDimension = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec)
                : Math.min(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        // Children are measured in the square itself.
        int squareSpec = MeasureSpec.makeMeasureSpec(minDimension, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
        setMeasuredDimension(minDimension, minDimension);
    }
}

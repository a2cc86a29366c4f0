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
        // Children are measured as if the height spec equalled the width spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // The side is the smaller spec size: 300 wide by 200 high gives 200×200, and an
        // UNSPECIFIED height of size 0 gives 0×0.
        int minDimension = Math.min(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(minDimension, minDimension);
    }
}

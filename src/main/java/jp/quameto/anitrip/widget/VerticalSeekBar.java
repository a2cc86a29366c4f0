package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical seek bar used in layouts.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

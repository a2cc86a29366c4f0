/*
 * A ScrollView that never scrolls by itself to bring a child rectangle on screen.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view with focus scrolling disabled
 */
public class ExpandSupportedScrollView extends ScrollView {
    public ExpandSupportedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandSupportedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // ScrollView uses this delta when a child gains focus or asks for its rectangle to be
        // shown. Returning 0 leaves the scroll position alone in those cases, for example when a
        // child expands. Touch scrolling and explicit scrollTo calls still work.
        return 0;
    }
}

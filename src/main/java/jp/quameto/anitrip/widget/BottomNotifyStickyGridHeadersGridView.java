/*
 * A sticky-header grid view that tells a listener when the end of its items is in view. The
 * constructor installs its own scroll listener, which checks the visible range on every scroll
 * callback and calls onBottomReached while the last item shows.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import androidx.annotation.Nullable;

import jp.quameto.anitrip.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Extends <code>StickyGridHeadersGridView</code> and supports bottom notified
 */
public class BottomNotifyStickyGridHeadersGridView extends StickyGridHeadersGridView {
    private BottomNotifyListener bottomNotifyListener;

    public BottomNotifyStickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public BottomNotifyStickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no listener set, scrolling is not checked at all.
                if (bottomNotifyListener == null) {
                    // do nothing
                    return;
                }

                // This is true once the last item is visible. For example, 20 items with the first
                // visible at 15 and 5 visible gives 20 <= 20. The check repeats on each scroll
                // callback while the end stays visible, and it also holds for an empty grid (0 <=
                // 0).
                if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                    // bottom reached
                    bottomNotifyListener.onBottomReached();
                }
            }
        });
    }

    public void setBottomNotifyListener(@Nullable BottomNotifyListener listener) {
        bottomNotifyListener = listener;
    }

    public interface BottomNotifyListener {
        void onBottomReached();
    }
}

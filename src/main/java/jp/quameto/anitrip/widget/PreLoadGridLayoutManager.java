/*
 * Lays out a grid that keeps one extra screen height of content laid out beyond the visible area.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreLoadGridLayoutManager extends GridLayoutManager {
    private final int screenHeight;

    public PreLoadGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);

        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Screen height in pixels, read once at construction; on a 1920 px tall screen, items up
        // to 1920 px past the visible edge are laid out ahead of time.
        return screenHeight;
    }
}

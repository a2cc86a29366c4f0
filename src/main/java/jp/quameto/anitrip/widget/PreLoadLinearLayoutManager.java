/*
 * Lays out a vertical list that keeps a set number of extra screen heights laid out ahead of the
 * visible area.
 */
package jp.quameto.anitrip.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreLoadLinearLayoutManager extends LinearLayoutManager {
    private final int extraLayoutSpace;

    public PreLoadLinearLayoutManager(Context context, int numOfVisibleScreen) {
        super(context);

        // 2 screens on a 1920 px display gives 3840 px of extra layout space; 0 gives none.
        extraLayoutSpace = numOfVisibleScreen * context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }
}

// Stand-in for StickyGridHeaders' StickyGridHeadersGridView (the library, which the app kept inside
// its own packages, is missing from the tree): a GridView that, given an app.adapter.GroupedAdapter,
// shows a full-width header row above each group of items. Other adapters are shown as they are.
// Item clicks reach the listener with the position in the app's own adapter; headers and the
// blank cells that end a group's last row are not clickable.
package jp.quameto.anitrip.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.adapter.GroupedAdapter;

public class StickyGridHeadersGridView extends GridView {
    private GroupedGridAdapter groupedAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (groupedAdapter != null) {
            groupedAdapter.detach();
            groupedAdapter = null;
        }
        if (adapter instanceof GroupedAdapter) {
            groupedAdapter = new GroupedGridAdapter((GroupedAdapter) adapter, Math.max(1, getNumColumns()));
            super.setAdapter(groupedAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener((parent, view, position, id) -> {
            int itemPosition = groupedAdapter != null ? groupedAdapter.itemPosition(position) : position;
            if (itemPosition >= 0) {
                listener.onItemClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once the grid has measured itself (auto_fit); the header
        // rows and blank cells depend on it, so the cells are laid out again when it changes.
        int columns = getNumColumns();
        if (groupedAdapter != null && columns > 0 && columns != groupedAdapter.getColumns()) {
            groupedAdapter.setColumns(columns);
        }
    }
}

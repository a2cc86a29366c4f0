// Part of the StickyGridHeaders stand-in (see StickyGridHeadersGridView): wraps the app's
// GroupedAdapter into grid cells. Each group starts a new row with its header cell (measured as wide
// as the grid, so it covers the row) followed by blank cells to the end of that row; then come the
// group's items, and blank cells end its last row. A blank cell is as tall as the first cell of its
// row, because GridView starts the next row below the last cell of a row.
package jp.quameto.anitrip.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.GroupedAdapter;

final class GroupedGridAdapter extends BaseAdapter {
    private static final int KIND_ITEM = 0;
    private static final int KIND_HEADER = 1;
    private static final int KIND_BLANK = 2;

    private final GroupedAdapter inner;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rebuild();
            notifyDataSetInvalidated();
        }
    };
    private int columns;
    // For each cell: its kind and the app's item position (for a header, the group's first item).
    private final List<int[]> cells = new ArrayList<>();
    // The view last handed out for the first cell of each row, by that cell's position.
    private final SparseArray<View> rowStarts = new SparseArray<>();

    GroupedGridAdapter(GroupedAdapter inner, int columns) {
        this.inner = inner;
        this.columns = columns;
        inner.registerDataSetObserver(observer);
        rebuild();
    }

    void detach() {
        inner.unregisterDataSetObserver(observer);
    }

    int getColumns() {
        return columns;
    }

    void setColumns(int columns) {
        this.columns = columns;
        rebuild();
        notifyDataSetChanged();
    }

    /** The app's position of the item in this cell, or -1 for a header or blank cell. */
    int itemPosition(int position) {
        if (position < 0 || position >= cells.size()) return -1;
        int[] cell = cells.get(position);
        return cell[0] == KIND_ITEM ? cell[1] : -1;
    }

    private void rebuild() {
        cells.clear();
        rowStarts.clear();
        int count = inner.getCount();
        for (int position = 0; position < count; position++) {
            if (position == 0 || inner.getGroupId(position) != inner.getGroupId(position - 1)) {
                fillRow();
                cells.add(new int[]{KIND_HEADER, position});
                fillRow();
            }
            cells.add(new int[]{KIND_ITEM, position});
        }
        fillRow();
    }

    private void fillRow() {
        while (cells.size() % columns != 0) {
            cells.add(new int[]{KIND_BLANK, -1});
        }
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        int itemPosition = itemPosition(position);
        return itemPosition >= 0 ? inner.getItem(itemPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        int itemPosition = itemPosition(position);
        return itemPosition >= 0 ? inner.getItemId(itemPosition) : -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int itemPosition = itemPosition(position);
        return itemPosition >= 0 && inner.isEnabled(itemPosition);
    }

    @Override
    public int getViewTypeCount() {
        return inner.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int[] cell = cells.get(position);
        switch (cell[0]) {
            case KIND_HEADER:
                return inner.getViewTypeCount();
            case KIND_BLANK:
                return inner.getViewTypeCount() + 1;
            default:
                return inner.getItemViewType(cell[1]);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = cells.get(position);
        View view;
        switch (cell[0]) {
            case KIND_HEADER: {
                HeaderCell header = convertView instanceof HeaderCell
                        ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
                View groupView = inner.getGroupView(cell[1], old, header);
                if (groupView != old) {
                    header.removeAllViews();
                    header.addView(groupView);
                }
                view = header;
                break;
            }
            case KIND_BLANK: {
                BlankCell blank = convertView instanceof BlankCell
                        ? (BlankCell) convertView : new BlankCell(parent.getContext());
                blank.rowStart = rowStarts.get(position - position % columns);
                view = blank;
                break;
            }
            default:
                view = inner.getView(cell[1], convertView, parent);
                break;
        }
        if (position % columns == 0) {
            rowStarts.put(position, view);
        }
        return view;
    }

    /** Holds a group view; measures it as wide as the grid (less padding) so it covers the row. */
    static final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View grid = (View) getParent();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (grid != null && grid.getWidth() > 0) {
                width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            } else if (grid != null && grid.getMeasuredWidth() > 0) {
                width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the first cell of its row. */
    static final class BlankCell extends View {
        View rowStart;

        BlankCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowStart != null ? rowStart.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}

// Stand-in for the adapter interface of StickyGridHeaders (the library, which the app kept inside
// its own packages, is missing from the tree): a list adapter whose items fall into groups of
// consecutive items with the same group id; StickyGridHeadersGridView shows the group view as a
// header row above each group.
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface GroupedAdapter extends ListAdapter {
    /** The header row for the group that the item at position starts. */
    View getGroupView(int position, View convertView, ViewGroup parent);

    /** Items next to each other with the same id form one group. */
    long getGroupId(int position);
}

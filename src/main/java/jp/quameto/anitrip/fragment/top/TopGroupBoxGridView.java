/*
 * Grid variant of the group box: the base constructor binds the shared header views plus the grid,
 * and the two abstract hooks send the adapter and item clicks into that grid.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import butterknife.BindView;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightGridView;

public class TopGroupBoxGridView extends TopGroupBox {
    @BindView(R.id.gridView) ExpandableHeightGridView mGridView;

    public TopGroupBoxGridView(View inflate) {
        super(inflate);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mGridView.setOnItemClickListener(itemClickListener);
    }
}

/*
 * List variant of the group box that adds a divider view whose size follows the list's own row
 * divider.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import butterknife.BindView;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightListView;

public class TopGroupBoxListView extends TopGroupBox{

    @BindView(R.id.groupListView) ExpandableHeightListView mListView;
    @BindView(R.id.dividerView) View mDividerView;

    public TopGroupBoxListView(View inflate) {
        super(inflate);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A height of zero hides the divider view and removes list dividers. Any other value shows it,
     * writes the height into its existing layout params and uses the same height between rows. For
     * example, 4 gives a 4-pixel-tall divider and 4-pixel row gaps.
     */
    public void updateDivider(int height) {
        if(height == 0) {
            mDividerView.setVisibility(View.GONE);
        }else {
            mDividerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = mDividerView.getLayoutParams();
            params.height = height;
        }
        mListView.setDividerHeight(height);
    }
}

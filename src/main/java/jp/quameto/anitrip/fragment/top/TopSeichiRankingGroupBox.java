/*
 * Holds one ranking section with a name, an optional colourful top divider, a list of items and a
 * more button. It does not extend the group box base; it binds its own four views in the
 * constructor. `bind` fills the name, divider visibility, adapter and item listener in one pass.
 * The divider height and the more-button listener are set through separate calls, since `bind`
 * does not cover them.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightListView;

public class TopSeichiRankingGroupBox {

    @BindView(R.id.groupNameTextView) TextView mGroupName;
    @BindView(R.id.groupListView) ExpandableHeightListView mListView;
    @BindView(R.id.groupMoreButton) Button mExpandButton;
    @BindView(R.id.colorfulTopDivider) LinearLayout mTopDivider;

    final protected View rootView;

    /**
     * All four bound fields are set once this returns, and a layout lacking any of the ids fails
     * here.
     */
    public TopSeichiRankingGroupBox(View view) {
        this.rootView = view;
        ButterKnife.bind(this, view);
    }



    public void bind(String groupName, int topDividerVisibility, ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        setGroupName(groupName);
        setTopDividerVisibility(topDividerVisibility);
        setAdapter(adapter);
        setOnItemClickListener(onItemClickListener);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setDividerHeight(int height) {
        mListView.setDividerHeight(height);
    }

    public void setOnExpandClickListener(View.OnClickListener listener) {
        mExpandButton.setOnClickListener(listener);
    }

    public void setGroupName(String groupName) {
        mGroupName.setText(groupName);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Takes a View visibility constant such as `View.GONE` to drop the divider strip from the
     * layout entirely.
     */
    public void setTopDividerVisibility(int visibility) {
        mTopDivider.setVisibility(visibility);
    }
}

/*
 * Holds a title ranking section shown through a RecyclerView. The constructor binds the name,
 * icon, more button and recycler, and `bind` sets the name, icon, adapter and layout manager
 * together. Because items go through a RecyclerView, the caller must supply a layout manager for
 * any rows to be arranged.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.quameto.anitrip.R;

import app.util3.ViewUtils;

public class TopTitleRankingGroupBox {
    @BindView(R.id.groupNameTextView) TextView mGroupName;
    @BindView(R.id.groupIconImageView) ImageView mGroupIcon;
    @BindView(R.id.groupMoreButton) Button mExpandButton;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    final protected View rootView;

    public TopTitleRankingGroupBox(View view) {
        this.rootView = view;
        ButterKnife.bind(this, view);
    }


    /**
     * The adapter is attached before the layout manager, and a RecyclerView shows no rows until it
     * has both.
     */
    public void bind(String groupName, @DrawableRes int resId, BaseListAdapter adapter, RecyclerView.LayoutManager manager) {
        setGroupName(groupName);
        setGroupIcon(resId);
        setAdapter(adapter);
        setLayoutManager(manager);
    }



    public void setAdapter(BaseListAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnExpandClickListener(View.OnClickListener listener) {
        mExpandButton.setOnClickListener(listener);
    }

    /**
     * Delegates to `ViewUtils.setImageResourceIfNotNull` rather than calling the image view
     * directly, as the group box base does.
     */
    public void setGroupIcon(@DrawableRes int id) {
        ViewUtils.setImageResourceIfNotNull(mGroupIcon, id);
    }

    public void setGroupName(String groupName) {
        mGroupName.setText(groupName);
    }



    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecyclerView.setLayoutManager(manager);
    }
}

/*
 * Binds the name, icon, more button and recycler of the title ranking section, and clears all four
 * on `unbind`.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class TopTitleRankingGroupBox_ViewBinding implements Unbinder {
  private TopTitleRankingGroupBox target;

  @UiThread
  public TopTitleRankingGroupBox_ViewBinding(TopTitleRankingGroupBox target, View source) {
    this.target = target;

    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.groupNameTextView, "field 'mGroupName'", TextView.class);
    target.mGroupIcon = Utils.findRequiredViewAsType(source, R.id.groupIconImageView, "field 'mGroupIcon'", ImageView.class);
    target.mExpandButton = Utils.findRequiredViewAsType(source, R.id.groupMoreButton, "field 'mExpandButton'", Button.class);
    // The recycler is looked up as RecyclerView, so a layout using a subclass still matches, while
    // any other view type fails the lookup.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopTitleRankingGroupBox target = this.target;
    // Throws on a second `unbind`, since the first one nulls `target`. Clearing the recycler field
    // drops the box's reference but leaves the adapter and layout manager attached to the view
    // itself.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupName = null;
    target.mGroupIcon = null;
    target.mExpandButton = null;
    target.mRecyclerView = null;
  }
}

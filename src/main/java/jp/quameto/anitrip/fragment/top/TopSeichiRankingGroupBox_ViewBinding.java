/*
 * Looks up the four views of the ranking section in the given root and later clears them, so the
 * box no longer holds references to them.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightListView;

public class TopSeichiRankingGroupBox_ViewBinding implements Unbinder {
  private TopSeichiRankingGroupBox target;

  @UiThread
  public TopSeichiRankingGroupBox_ViewBinding(TopSeichiRankingGroupBox target, View source) {
    this.target = target;

    // The lookup order differs from the field order in the box, which has no effect since each
    // lookup is independent.
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.groupNameTextView, "field 'mGroupName'", TextView.class);
    target.mExpandButton = Utils.findRequiredViewAsType(source, R.id.groupMoreButton, "field 'mExpandButton'", Button.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mListView'", ExpandableHeightListView.class);
    target.mTopDivider = Utils.findRequiredViewAsType(source, R.id.colorfulTopDivider, "field 'mTopDivider'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopSeichiRankingGroupBox target = this.target;
    // The first `unbind` nulls `target`, so a repeated call throws rather than clearing nothing.
    // The fields are nulled only after that check passes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupName = null;
    target.mExpandButton = null;
    target.mListView = null;
    target.mTopDivider = null;
  }
}

/*
 * Finds the list and divider views for the list variant after the shared header views are bound,
 * and clears them on `unbind`.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightListView;

public class TopGroupBoxListView_ViewBinding extends TopGroupBox_ViewBinding {
  private TopGroupBoxListView target;

  @UiThread
  public TopGroupBoxListView_ViewBinding(TopGroupBoxListView target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mListView'", ExpandableHeightListView.class);
    // The divider is looked up as a plain View, since the box only changes its visibility and
    // layout params.
    target.mDividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'mDividerView'");
  }

  @Override
  public void unbind() {
    TopGroupBoxListView target = this.target;
    // A second `unbind` throws here because `target` was already set to null. The parent then
    // clears the header fields and guards its own `target` the same way.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mDividerView = null;

    super.unbind();
  }
}

/*
 * Copies three views from the inflated layout into ActionListFragment's bound fields, failing when
 * an id is absent or has the wrong type, and nulls those fields again on unbind, which the
 * fragment reaches from onDestroyView.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ActionListFragment_ViewBinding implements Unbinder {
  private ActionListFragment target;

  @UiThread
  public ActionListFragment_ViewBinding(ActionListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'mEmptyTextView'", TextView.class);
    target.mEmptyLinearLayout = Utils.findRequiredViewAsType(source, R.id.emptyLinearLayout, "field 'mEmptyLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionListFragment target = this.target;
    // target doubles as the cleared marker, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTextView = null;
    target.mEmptyLinearLayout = null;
  }
}

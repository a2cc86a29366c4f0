/*
 * Binds the grid fragment's RecyclerView and its tab-header view from the inflated layout, and
 * unbind sets both fields back to null. Both lookups are required, so a layout that lacks either
 * id makes the constructor throw.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class SeichiNowGridFragment_ViewBinding implements Unbinder {
  private SeichiNowGridFragment fragment;

  @UiThread
  public SeichiNowGridFragment_ViewBinding(SeichiNowGridFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mRecyclerGridView = Utils.findRequiredViewAsType(source, R.id.recyclerGridView, "field 'mRecyclerGridView'", RecyclerView.class);
    fragment.mTabLayout = Utils.findRequiredView(source, R.id.listHeaderTabLayout, "field 'mTabLayout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    SeichiNowGridFragment fragment = this.fragment;
    // Nulling the reference on the first call makes any later unbind fail here.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mRecyclerGridView = null;
    fragment.mTabLayout = null;
  }
}

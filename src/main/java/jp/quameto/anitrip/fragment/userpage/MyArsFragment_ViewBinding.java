/*
 * Binds a fragment's optional BottomNotifyStickyGridHeadersGridView into mGridView and clears the
 * field on unbind. A layout without the gridView id leaves the field null, and calling unbind
 * twice throws IllegalStateException.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.BottomNotifyStickyGridHeadersGridView;

public final class MyArsFragment_ViewBinding implements Unbinder {
  private MyArsFragment target;

  @UiThread
  public MyArsFragment_ViewBinding(MyArsFragment target, View source) {
    this.target = target;

    // The lookup also casts, so a view with this id but another type throws instead of being
    // assigned.
    target.mGridView = Utils.findOptionalViewAsType(source, R.id.gridView, "field 'mGridView'", BottomNotifyStickyGridHeadersGridView.class);
  }

  @Override
  public void unbind() {
    MyArsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
  }
}

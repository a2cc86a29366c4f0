/*
 * Binds the grid on top of the shared header views and releases it again on `unbind`.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightGridView;

public class TopGroupBoxGridView_ViewBinding extends TopGroupBox_ViewBinding {
  private TopGroupBoxGridView target;

  @UiThread
  public TopGroupBoxGridView_ViewBinding(TopGroupBoxGridView target, View source) {
    // The parent constructor runs first, so the header fields are filled before the grid lookup.
    super(target, source);

    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", ExpandableHeightGridView.class);
  }

  @Override
  public void unbind() {
    TopGroupBoxGridView target = this.target;
    // Nulling `target` before clearing means a second `unbind` throws here. The grid is cleared
    // before `super.unbind` clears the header fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;

    super.unbind();
  }
}

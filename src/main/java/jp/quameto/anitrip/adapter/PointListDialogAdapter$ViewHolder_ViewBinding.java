/*
 * Binds PointListDialogAdapter.ViewHolder's titleTextView and meguriPointTextView from a row view
 * by id, and unbind sets both back to null. Each lookup is required, so a row whose layout lacks
 * either id fails here, and calling unbind twice throws IllegalStateException.
 */
package jp.quameto.anitrip.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class PointListDialogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PointListDialogAdapter.ViewHolder target;

  @UiThread
  public PointListDialogAdapter$ViewHolder_ViewBinding(PointListDialogAdapter.ViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.meguriPointTextView = Utils.findRequiredViewAsType(source, R.id.meguriPointTextView, "field 'meguriPointTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PointListDialogAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.titleTextView = null;
    target.meguriPointTextView = null;
  }
}

/*
 * Connects AddressListDialogAdapter.ViewHolder to its row view. The constructor looks up
 * tagNameTextView by id as a required TextView and stores it in the holder, and unbind sets that
 * field back to null. The binding holds the holder only until unbind, and a second unbind throws
 * IllegalStateException.
 */
package jp.quameto.anitrip.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class AddressListDialogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AddressListDialogAdapter.ViewHolder target;

  @UiThread
  public AddressListDialogAdapter$ViewHolder_ViewBinding(AddressListDialogAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tagNameTextView = Utils.findRequiredViewAsType(source, R.id.tagNameTextView, "field 'tagNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressListDialogAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagNameTextView = null;
  }
}

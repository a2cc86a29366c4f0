/*
 * ButterKnife view binding for ArImageLayout. The constructor finds the three child views by id in
 * the source view and writes them into the target's package-private fields. unbind sets those
 * fields to null and forgets the target.
 */
package jp.quameto.anitrip.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class ArImageLayout_ViewBinding implements Unbinder {
  private ArImageLayout target;

  @UiThread
  public ArImageLayout_ViewBinding(ArImageLayout target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type. The quoted field name is used in
    // the error message.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.arImageView, "field 'mImageView'", ImageView.class);
    target.mBoundingBoxParentLayout = Utils.findRequiredViewAsType(source, R.id.boundingBoxParentLayout, "field 'mBoundingBoxParentLayout'", FrameLayout.class);
    target.mBoundingBox = Utils.findRequiredViewAsType(source, R.id.boundingBoxLayout, "field 'mBoundingBox'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArImageLayout target = this.target;
    // A binding can be cleared only once. ArImageLayout therefore creates a new binding on
    // re-attach before it can unbind again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mBoundingBoxParentLayout = null;
    target.mBoundingBox = null;
  }
}

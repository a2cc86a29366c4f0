/*
 * Fills and clears the header fields shared by every group box subclass; subclass bindings extend
 * it and chain to both its constructor and `unbind`.
 */
package jp.quameto.anitrip.fragment.top;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class TopGroupBox_ViewBinding implements Unbinder {
  private TopGroupBox target;

  @UiThread
  public TopGroupBox_ViewBinding(TopGroupBox target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the view is missing or of another type, so a layout
    // must contain all five ids.
    target.mGroupIcon = Utils.findRequiredViewAsType(source, R.id.groupIconImageView, "field 'mGroupIcon'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.groupNameTextView, "field 'mGroupName'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.groupTabLayout, "field 'mTabLayout'", LinearLayout.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'mRadioGroup'", RadioGroup.class);
    target.mExpandButton = Utils.findRequiredViewAsType(source, R.id.groupMoreButton, "field 'mExpandButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopGroupBox target = this.target;
    // Only one `unbind` is allowed: the first call nulls `target`, and any later call throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupIcon = null;
    target.mGroupName = null;
    target.mTabLayout = null;
    target.mRadioGroup = null;
    target.mExpandButton = null;
  }
}

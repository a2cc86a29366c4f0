/*
 * Extends the base post binding. The superclass constructor binds its own fields first. This class
 * then fills two image views, a checkbox, a map view and a linear layout, all optional, and wires
 * a required submit view to onSubmit. unbind undoes this in reverse: it releases this class's
 * fields and listener, then hands over to the superclass.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import jp.quameto.anitrip.R;

public final class SeichiNowPostFragment_ViewBinding extends BaseActionPostFragment_ViewBinding {
  private SeichiNowPostFragment fragment;

  private View submitButtonLayout;

  @UiThread
  public SeichiNowPostFragment_ViewBinding(SeichiNowPostFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;

    // These lookups are optional, so each field is null when the inflated layout has no view with
    // that id, and the fragment must null-check them before use.
    fragment.mPostTopImageView = Utils.findOptionalViewAsType(source, R.id.postTopImageView, "field 'mPostTopImageView'", ImageView.class);
    fragment.mGpsCheckBox = Utils.findOptionalViewAsType(source, R.id.selectGpsCheckBox, "field 'mGpsCheckBox'", CheckBox.class);
    fragment.mPostMapView = Utils.findOptionalViewAsType(source, R.id.postMapView, "field 'mPostMapView'", MapView.class);
    fragment.mPostNoGpsImageView = Utils.findOptionalViewAsType(source, R.id.postNoGpsView, "field 'mPostNoGpsImageView'", ImageView.class);
    fragment.mPostMapErrorLayout = Utils.findOptionalViewAsType(source, R.id.postMapErrorLinearLayout, "field 'mPostMapErrorLayout'", LinearLayout.class);
    submitButtonLayout = Utils.findRequiredView(source, R.id.postSubmitButtonLayout, "method 'onSubmit'");
    // The debouncing listener ignores further taps until it re-enables itself on the main thread,
    // so a quick double tap calls onSubmit once.
    submitButtonLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    SeichiNowPostFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mPostTopImageView = null;
    fragment.mGpsCheckBox = null;
    fragment.mPostMapView = null;
    fragment.mPostNoGpsImageView = null;
    fragment.mPostMapErrorLayout = null;

    // The listener captured the fragment from the constructor, so it is detached here before the
    // view reference is dropped.
    submitButtonLayout.setOnClickListener(null);
    submitButtonLayout = null;

    super.unbind();
  }
}

/*
 * Extends the base post-fragment binding with a map view, a top image, a title field and a submit
 * button. The three field lookups are optional, so each field stays null when the layout lacks
 * that id. The submit layout is required, and its clicks go to onSubmit. unbind clears these
 * fields and the listener, then lets the superclass clear its own.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.VerticalScaledImageView;

public final class DiaryPostFragment_ViewBinding extends BaseActionPostFragment_ViewBinding {
  /**
   * Kept apart from the superclass's own target so each level can check and clear its bindings on
   * its own.
   */
  private DiaryPostFragment target2;

  private View submitView;

  @UiThread
  public DiaryPostFragment_ViewBinding(final DiaryPostFragment target, View source) {
    super(target, source);

    this.target2 = target;

    target.mMapView = Utils.findOptionalViewAsType(source, R.id.postMapView, "field 'mMapView'", MapView.class);
    target.mPostTopImageView = Utils.findOptionalViewAsType(source, R.id.postTopImageView, "field 'mPostTopImageView'", VerticalScaledImageView.class);
    target.mPostTitleEditText = Utils.findOptionalViewAsType(source, R.id.postTitleEditText, "field 'mPostTitleEditText'", EditText.class);
    submitView = Utils.findRequiredView(source, R.id.postSubmitButtonLayout, "method 'onSubmit'");
    // The debouncing listener drops repeated taps that arrive before it re-enables, so one quick
    // double tap calls onSubmit once.
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    DiaryPostFragment target = this.target2;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target.mMapView = null;
    target.mPostTopImageView = null;
    target.mPostTitleEditText = null;

    submitView.setOnClickListener(null);
    submitView = null;

    // Called last, after this level has released its views.
    super.unbind();
  }
}

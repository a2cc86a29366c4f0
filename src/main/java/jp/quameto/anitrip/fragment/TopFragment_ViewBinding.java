/*
 * Connects one required layout view to TopFragment: clicks on it call startSearchNearSpotActivity
 * through a debouncing listener. unbind detaches that listener and the fragment reference, so the
 * view no longer holds the fragment.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class TopFragment_ViewBinding implements Unbinder {
  private TopFragment target;

  private View searchNearSpotButtonLayout;

  @UiThread
  public TopFragment_ViewBinding(final TopFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.searchNearSpotButtonLayout, "method 'startSearchNearSpotActivity'");
    searchNearSpotButtonLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startSearchNearSpotActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    searchNearSpotButtonLayout.setOnClickListener(null);
    searchNearSpotButtonLayout = null;
  }
}

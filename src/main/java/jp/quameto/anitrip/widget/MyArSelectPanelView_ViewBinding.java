/*
 * Binds the panel's views and its close click. Two recycler views and a top view are looked up
 * optionally, and the close image is required and wired to the panel's close handler through a
 * debouncing listener. unbind clears all of these and may be called only once.
 */
package jp.quameto.anitrip.widget;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyArSelectPanelView_ViewBinding implements Unbinder {
  private MyArSelectPanelView target;

  private View closeImageView;

  @UiThread
  public MyArSelectPanelView_ViewBinding(final MyArSelectPanelView target, View source) {
    this.target = target;

    // Optional lookups leave the field null when the layout lacks the id.
    target.mMyArTitleRecyclerView = Utils.findOptionalViewAsType(source, R.id.myArTitleRecyclerView, "field 'mMyArTitleRecyclerView'", RecyclerView.class);
    target.mMyArRecyclerView = Utils.findOptionalViewAsType(source, R.id.myArRecyclerView, "field 'mMyArRecyclerView'", RecyclerView.class);
    // A plain findViewById, so this field is also null when the id is absent.
    target.mMyArPanelTopView = source.findViewById(R.id.myArPanelTopView);
    // A required lookup throws when the id is missing; the message names the method that needs it.
    closeImageView = Utils.findRequiredView(source, R.id.closeImageView, "method 'onMyArCloseImageViewClicked'");
    // DebouncingOnClickListener drops further clicks that arrive before the current one has
    // finished being handled.
    closeImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyArCloseImageViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyArSelectPanelView target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMyArTitleRecyclerView = null;
    target.mMyArRecyclerView = null;
    target.mMyArPanelTopView = null;

    // Removing the listener releases the anonymous class, which holds a reference to target.
    closeImageView.setOnClickListener(null);
    closeImageView = null;
  }
}

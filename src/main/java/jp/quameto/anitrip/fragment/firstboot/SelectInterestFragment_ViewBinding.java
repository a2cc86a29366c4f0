/*
 * Connects SelectInterestFragment to its layout. The constructor finds the required RecyclerView
 * and routes next-button clicks to onNextClick, and binding throws if either id is missing from
 * the layout. unbind clears both links, so neither the fragment nor its views keep the other.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class SelectInterestFragment_ViewBinding implements Unbinder {
  private SelectInterestFragment target;

  private View viewNextButton;

  @UiThread
  public SelectInterestFragment_ViewBinding(final SelectInterestFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleListView = Utils.findRequiredViewAsType(source, R.id.titleListView, "field 'mTitleListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
    viewNextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectInterestFragment target = this.target;
    // unbind can run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field releases the fragment's reference to the destroyed view hierarchy.
    target.mTitleListView = null;

    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}

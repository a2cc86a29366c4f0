/*
 * Connects InputInterestFragment to its layout. The constructor finds the required list view and
 * routes next-button clicks to onNextClick. unbind clears both links so the fragment and its views
 * stop referencing each other, and it may run only once per binding.
 */
package jp.quameto.anitrip.fragment.firstboot;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class InputInterestFragment_ViewBinding implements Unbinder {
  private InputInterestFragment target;

  private View viewNextButton;

  @UiThread
  public InputInterestFragment_ViewBinding(final InputInterestFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleListView = Utils.findRequiredViewAsType(source, R.id.titleListView, "field 'mTitleListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
    viewNextButton = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession.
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
    InputInterestFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleListView = null;

    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
  }
}

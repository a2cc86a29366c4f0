/*
 * Binds the ranking fragment's label, list and two panels, and attaches debounced click listeners.
 * Both month arrows call onViewClicked with the clicked view, and the start button calls
 * onStartUserRanking. The clickable views are also kept in this object's own fields, so unbind can
 * remove their listeners after nulling the fragment's fields.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class TitleRankingFragment_ViewBinding implements Unbinder {
  private TitleRankingFragment fragment;

  /**
   * Held only so unbind can detach the listeners; the fragment's own copies are nulled before
   * these.
   */
  private View prevMonthLayoutView;
  private View nextMonthLayoutView;
  private View startUserRankingView;

  @UiThread
  public TitleRankingFragment_ViewBinding(TitleRankingFragment fragment, View source) {
    this.fragment = fragment;

    // Each required lookup throws, quoting the field description, when the layout lacks the id or
    // the view has another type.
    fragment.mCurrentMonthTextView = Utils.findRequiredViewAsType(source, R.id.currentMonthTextView, "field 'mCurrentMonthTextView'", TextView.class);
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    fragment.mRankingLinearLayout = Utils.findRequiredViewAsType(source, R.id.rankingLinearLayout, "field 'mRankingLinearLayout'", LinearLayout.class);
    fragment.mNoDataLinearLayout = Utils.findRequiredViewAsType(source, R.id.rankingNoDataLinearLayout, "field 'mNoDataLinearLayout'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click binding; castView then checks that the view
    // is a LinearLayout before storing it.
    view = Utils.findRequiredView(source, R.id.prevMonthLinerLayout, "field 'mPrevMonthLinerLayout' and method 'onViewClicked'");
    fragment.mPrevMonthLinerLayout = Utils.castView(view, R.id.prevMonthLinerLayout, "field 'mPrevMonthLinerLayout'", LinearLayout.class);
    prevMonthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed through because onViewClicked tells the two arrows apart by
        // id.
        fragment.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextMonthLinerLayout, "field 'mNextMonthLinerLayout' and method 'onViewClicked'");
    fragment.mNextMonthLinerLayout = Utils.castView(view, R.id.nextMonthLinerLayout, "field 'mNextMonthLinerLayout'", LinearLayout.class);
    nextMonthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onViewClicked(clickedView);
      }
    });
    startUserRankingView = Utils.findRequiredView(source, R.id.startUserRankingButton, "method 'onStartUserRanking'");
    startUserRankingView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onStartUserRanking();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TitleRankingFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mCurrentMonthTextView = null;
    fragment.mRecyclerView = null;
    fragment.mRankingLinearLayout = null;
    fragment.mNoDataLinearLayout = null;
    fragment.mPrevMonthLinerLayout = null;
    fragment.mNextMonthLinerLayout = null;

    // The listeners captured the fragment in the constructor, so they are removed to stop clicks
    // from reaching a fragment whose views are unbound.
    prevMonthLayoutView.setOnClickListener(null);
    prevMonthLayoutView = null;
    nextMonthLayoutView.setOnClickListener(null);
    nextMonthLayoutView = null;
    startUserRankingView.setOnClickListener(null);
    startUserRankingView = null;
  }
}

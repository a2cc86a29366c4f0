/*
 * Connects PointListDialogFragment to its dialog layout with ButterKnife: each required view is
 * looked up by id, cast and stored in the fragment's fields, and clicks are forwarded to its
 * handlers. Both month buttons call onViewClicked(View), which tells them apart by id, while the
 * cancel button calls the no-argument overload. unbind reverses this once and nulls the fields
 * that the fragment's network callbacks check.
 */
package jp.quameto.anitrip.fragment.dialog;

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

public class PointListDialogFragment_ViewBinding implements Unbinder {
	private PointListDialogFragment target;

	/**
	 * Kept only so unbind can detach their click listeners.
	 */
	private View prevMonthView;
	private View nextMonthView;
	private View cancelButtonView;

	@UiThread
    public PointListDialogFragment_ViewBinding(final PointListDialogFragment target, View source) {
        this.target = target;

        View view;
        // The text names the field and handler in the error raised when the id is absent from the
        // layout.
        view = Utils.findRequiredView(source, R.id.prevMonthLinerLayout, "field 'mPrevMonthLinerLayout' and method 'onViewClicked'");
        target.mPrevMonthLinerLayout = Utils.castView(view, R.id.prevMonthLinerLayout, "field 'mPrevMonthLinerLayout'", LinearLayout.class);
        prevMonthView = view;
        // The debouncing listener ignores clicks in quick succession, so one tap cannot step the
        // month twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mCurrentMonthTextView = Utils.findRequiredViewAsType(source, R.id.currentMonthTextView, "field 'mCurrentMonthTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.nextMonthLinerLayout, "field 'mNextMonthLinerLayout' and method 'onViewClicked'");
        target.mNextMonthLinerLayout = Utils.castView(view, R.id.nextMonthLinerLayout, "field 'mNextMonthLinerLayout'", LinearLayout.class);
        nextMonthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoPointTextView = Utils.findRequiredViewAsType(source, R.id.noPointTextView, "field 'mNoPointTextView'", TextView.class);
        // Cancel has no field; only its listener is attached.
        view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onViewClicked'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

	@Override
	@CallSuper
	public void unbind()
	{
		PointListDialogFragment target = this.target;
		// A second unbind fails here instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPrevMonthLinerLayout = null;
		target.mCurrentMonthTextView = null;
		target.mNextMonthLinerLayout = null;
		target.mRecyclerView = null;
		target.mNoPointTextView = null;

		// Removing the listeners stops late clicks from reaching a fragment whose views are
		// already nulled.
		prevMonthView.setOnClickListener(null);
		this.prevMonthView = null;
		nextMonthView.setOnClickListener(null);
		this.nextMonthView = null;
		cancelButtonView.setOnClickListener(null);
		this.cancelButtonView = null;
	}
}

/*
 * Binds QrCodeOpenUrlActivity's URL text view, scroll view and open button, plus the button's
 * click, to a view hierarchy. Every lookup here is required, so a layout missing any of the three
 * ids fails the constructor. unbind clears them and may run only once.
 */
package jp.quameto.anitrip.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class QrCodeOpenUrlActivity_ViewBinding implements Unbinder {
  private QrCodeOpenUrlActivity target;

  private View viewAnotherApp;

  @UiThread
  public QrCodeOpenUrlActivity_ViewBinding(final QrCodeOpenUrlActivity target, View source) {
    this.target = target;

    View view;
    target.mUrlTextView = Utils.findRequiredViewAsType(source, R.id.qrCodeUrlTextView, "field 'mUrlTextView'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.openUrlScrollView, "field 'mScrollView'", ScrollView.class);
    // One lookup serves both the button field and its click handler, and the view is kept so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.qrCodeAnotherAppButton, "field 'mOpenUrlButton' and method 'anotherAppButtonClick'");
    target.mOpenUrlButton = Utils.castView(view, R.id.qrCodeAnotherAppButton, "field 'mOpenUrlButton'", Button.class);
    viewAnotherApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.anotherAppButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeOpenUrlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUrlTextView = null;
    target.mScrollView = null;
    target.mOpenUrlButton = null;

    viewAnotherApp.setOnClickListener(null);
    viewAnotherApp = null;
  }
}

/*
 * Binds QrCodeReaderActivity's preview area and text view to a view hierarchy and nulls them in
 * unbind, which may run only once.
 */
package jp.quameto.anitrip.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class QrCodeReaderActivity_ViewBinding implements Unbinder {
  private QrCodeReaderActivity target;

  @UiThread
  public QrCodeReaderActivity_ViewBinding(QrCodeReaderActivity target, View source) {
    this.target = target;

    // Both lookups are optional, so either field is null when its id is absent. No click handlers
    // are bound, so unbind only clears fields.
    target.mPreviewArea = Utils.findOptionalViewAsType(source, R.id.layoutQrPreviewArea, "field 'mPreviewArea'", ViewGroup.class);
    target.mTextView = Utils.findOptionalViewAsType(source, R.id.layoutQrPreviewTextView, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    QrCodeReaderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewArea = null;
    target.mTextView = null;
  }
}

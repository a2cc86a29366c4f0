/*
 * Binds a voices fragment's optional list view into mListView and clears the field on unbind. The
 * field is null when the layout has no listView id. Calling unbind a second time throws
 * IllegalStateException.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyVoicesFragment_ViewBinding implements Unbinder {
  private MyVoicesFragment target;

  @UiThread
  public MyVoicesFragment_ViewBinding(MyVoicesFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MyVoicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

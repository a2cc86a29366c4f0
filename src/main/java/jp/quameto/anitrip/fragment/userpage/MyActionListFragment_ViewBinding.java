/*
 * Binds a list fragment's optional list view into its mListView field at construction and clears
 * that field on unbind. The field stays null if the layout has no listView id. A second unbind
 * throws IllegalStateException.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyActionListFragment_ViewBinding implements Unbinder {
  private MyActionListFragment target;

  @UiThread
  public MyActionListFragment_ViewBinding(MyActionListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MyActionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

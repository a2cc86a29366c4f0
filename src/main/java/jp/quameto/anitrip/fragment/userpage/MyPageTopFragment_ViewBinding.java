/*
 * Binds a top-page fragment's optional list view into mListView at construction and nulls that
 * field on unbind. A layout without the listView id leaves the field null. A second unbind throws
 * IllegalStateException.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyPageTopFragment_ViewBinding implements Unbinder {
  private MyPageTopFragment target;

  @UiThread
  public MyPageTopFragment_ViewBinding(MyPageTopFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MyPageTopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

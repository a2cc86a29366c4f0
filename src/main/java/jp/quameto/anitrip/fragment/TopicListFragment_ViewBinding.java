/*
 * Injects the required listView into TopicListFragment.mListView and clears it on unbind; a second
 * unbind throws.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class TopicListFragment_ViewBinding implements Unbinder {
  private TopicListFragment target;

  @UiThread
  public TopicListFragment_ViewBinding(TopicListFragment target, View source) {
    this.target = target;

    // Binding fails here if the layout has no listView or it is not a ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

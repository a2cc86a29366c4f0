/*
 * Attaches the required RecyclerView from source to SceneDetailFragment's field, and nulls it
 * again on unbind.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public class SceneDetailFragment_ViewBinding implements Unbinder {
  private SceneDetailFragment target;

  @UiThread
  public SceneDetailFragment_ViewBinding(SceneDetailFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sceneDetailRecycleView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneDetailFragment target = this.target;
    // Calling unbind twice throws, since the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}

/*
 * Binds a wallpapers fragment's optional grid view into mGridView and nulls it on unbind. The
 * field stays null if the layout lacks the gridView id. A second unbind throws
 * IllegalStateException.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyWallpapersFragment_ViewBinding implements Unbinder {
  private MyWallpapersFragment target;

  @UiThread
  public MyWallpapersFragment_ViewBinding(MyWallpapersFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findOptionalViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    MyWallpapersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
  }
}

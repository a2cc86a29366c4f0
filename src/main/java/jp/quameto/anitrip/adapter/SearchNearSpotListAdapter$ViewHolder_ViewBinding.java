/*
 * Attaches the six views of a SearchNearSpotListAdapter row to its ViewHolder: the spot image
 * layout, the title and spot name texts, the distance text, the title button and the map button
 * layout. The constructor looks up each one by id as a required view of the stated type, so
 * binding fails for a row that is missing an id or holds a view of another type. unbind drops the
 * holder reference, sets each field to null, and throws IllegalStateException if called again.
 */
package jp.quameto.anitrip.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.SceneWithPostImagesLayout;

public class SearchNearSpotListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchNearSpotListAdapter.ViewHolder target;

  @UiThread
  public SearchNearSpotListAdapter$ViewHolder_ViewBinding(SearchNearSpotListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.sceneWithPostImagesLayout = Utils.findRequiredViewAsType(source, R.id.sceneWithPostImagesLayout, "field 'sceneWithPostImagesLayout'", SceneWithPostImagesLayout.class);
    target.titleNameTextView = Utils.findRequiredViewAsType(source, R.id.titleNameTextView, "field 'titleNameTextView'", TextView.class);
    target.spotNameTextView = Utils.findRequiredViewAsType(source, R.id.spotNameTextView, "field 'spotNameTextView'", TextView.class);
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.distanceTextView, "field 'distanceTextView'", TextView.class);
    target.launchTitleButton = Utils.findRequiredViewAsType(source, R.id.launchTitleButton, "field 'launchTitleButton'", Button.class);
    target.launchMapButtonLayout = Utils.findRequiredViewAsType(source, R.id.launchMapButtonLayout, "field 'launchMapButtonLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchNearSpotListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared after target is released, so the holder no longer refers to this
    // row's views.
    target.sceneWithPostImagesLayout = null;
    target.titleNameTextView = null;
    target.spotNameTextView = null;
    target.distanceTextView = null;
    target.launchTitleButton = null;
    target.launchMapButtonLayout = null;
  }
}

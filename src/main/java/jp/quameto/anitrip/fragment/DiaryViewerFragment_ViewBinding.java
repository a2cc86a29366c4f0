/*
 * Extends the base viewer binding with header, map and user icon images, override, duration and
 * distance texts, and an expandable-height list. Every lookup here is optional, so on any layout
 * without a given id the matching DiaryViewerFragment field is null, and the fragment must check
 * before use. unbind nulls these fields, then delegates to the superclass, which releases the
 * bindings it set up in its own constructor.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.widget.ExpandableHeightListView;

public final class DiaryViewerFragment_ViewBinding extends ViewerBaseFragment_ViewBinding {
  /**
   * A separate field from the superclass target, so this level detects its own double unbind.
   */
  private DiaryViewerFragment target3;

  @UiThread
  public DiaryViewerFragment_ViewBinding(DiaryViewerFragment target, View source) {
    super(target, source);

    this.target3 = target;

    target.mHeaderImage = Utils.findOptionalViewAsType(source, R.id.headerImageView, "field 'mHeaderImage'", ImageView.class);
    target.mOverrideText = Utils.findOptionalViewAsType(source, R.id.overrideTextView, "field 'mOverrideText'", TextView.class);
    target.mDurationText = Utils.findOptionalViewAsType(source, R.id.durationTextView, "field 'mDurationText'", TextView.class);
    target.mDistanceText = Utils.findOptionalViewAsType(source, R.id.distanceTextView, "field 'mDistanceText'", TextView.class);
    target.mMapImage = Utils.findOptionalViewAsType(source, R.id.mapImageView, "field 'mMapImage'", ImageView.class);
    // The list is bound as ExpandableHeightListView, so a plain ListView with this id would fail
    // the type cast.
    target.mListView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'mListView'", ExpandableHeightListView.class);
    target.mUserIconImageView = Utils.findOptionalViewAsType(source, R.id.userIconImageView, "field 'mUserIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DiaryViewerFragment target = this.target3;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target.mHeaderImage = null;
    target.mOverrideText = null;
    target.mDurationText = null;
    target.mDistanceText = null;
    target.mMapImage = null;
    target.mListView = null;
    target.mUserIconImageView = null;

    super.unbind();
  }
}

/*
 * Fills three optional views of UserRankingFragment from the layout and clears them on unbind; no
 * listeners are attached, so unbind only drops references.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class UserRankingFragment_ViewBinding implements Unbinder {
  private UserRankingFragment target;

  @UiThread
  public UserRankingFragment_ViewBinding(UserRankingFragment target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout lacks that view, so the fragment has to
    // allow for null in each of these three fields.
    target.mTitleBannerImageView = Utils.findOptionalViewAsType(source, R.id.titleBannerImageView, "field 'mTitleBannerImageView'", ImageView.class);
    target.mRankingInfoTextView = Utils.findOptionalViewAsType(source, R.id.rankingInfoTextView, "field 'mRankingInfoTextView'", TextView.class);
    target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UserRankingFragment target = this.target;
    // Unbinding twice throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBannerImageView = null;
    target.mRankingInfoTextView = null;
    target.mRecyclerView = null;
  }
}

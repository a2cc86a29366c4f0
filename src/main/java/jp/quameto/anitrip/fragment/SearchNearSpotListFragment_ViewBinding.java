/*
 * Attaches a list, a retry button and an error text view from source to
 * SearchNearSpotListFragment's fields, and nulls all three on unbind.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class SearchNearSpotListFragment_ViewBinding implements Unbinder {
  private SearchNearSpotListFragment target;

  @UiThread
  public SearchNearSpotListFragment_ViewBinding(SearchNearSpotListFragment target, View source) {
    this.target = target;

    // The lookups are optional: an id missing from the layout leaves that field null instead of
    // failing.
    target.mListView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mRetryButton = Utils.findOptionalViewAsType(source, R.id.retryButton, "field 'mRetryButton'", Button.class);
    target.mLoadErrorTextView = Utils.findOptionalViewAsType(source, R.id.loadErrorTextView, "field 'mLoadErrorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchNearSpotListFragment target = this.target;
    // A second unbind throws, because target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRetryButton = null;
    target.mLoadErrorTextView = null;
  }
}

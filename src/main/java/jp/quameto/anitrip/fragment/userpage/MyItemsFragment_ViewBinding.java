/*
 * Binds a fragment that shows four item sections to its layout, plus one optional scroll view for
 * the page. Each section has an optional collection view, a required "more" button and an optional
 * empty-state text view. Every more button is stored in the fragment's field, cast to Button, and
 * also here for unbind. All four buttons route their clicks to the single onClickMore handler,
 * passing the pressed Button so the fragment can tell which section was asked for. unbind may run
 * only once; it nulls all thirteen fragment fields and then detaches the four listeners.
 */
package jp.quameto.anitrip.fragment.userpage;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

public final class MyItemsFragment_ViewBinding implements Unbinder {
  private MyItemsFragment target;

  /**
   * The same view object as target.mArMoreButton. It is kept separately so unbind can still reach
   * it after the fragment field is nulled.
   */
  private View arMoreButton;

  private View ticketMoreButton;

  private View voiceMoreButton;

  private View wallpaperMoreButton;

  @UiThread
  public MyItemsFragment_ViewBinding(final MyItemsFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findOptionalViewAsType(source, R.id.topScrollView, "field 'mScrollView'", ScrollView.class);
    target.mArGridView = Utils.findOptionalViewAsType(source, R.id.arGridView, "field 'mArGridView'", GridView.class);
    // This lookup is required because a click handler is bound. A missing arMoreButton id throws
    // IllegalStateException naming onClickMore.
    view = Utils.findRequiredView(source, R.id.arMoreButton, "method 'onClickMore'");
    // castView checks the Button type once at bind time; the castParam inside the listener checks
    // it again on each click.
    target.mArMoreButton = Utils.castView(view, R.id.arMoreButton, "field 'mArMoreButton'", Button.class);
    arMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The pressed view is passed through, so the four more buttons need no separate handlers.
        target.onClickMore(Utils.castParam(v, "doClick", 0, "onClickMore", 0, Button.class));
      }
    });
    // The empty-state text view is optional and is null when absent from the layout.
    target.mArNoItemTextView = Utils.findOptionalViewAsType(source, R.id.arNoItemTextView, "field 'mArNoItemTextView'", TextView.class);
    target.mTicketGridView = Utils.findOptionalViewAsType(source, R.id.ticketGridView, "field 'mTicketGridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.ticketMoreButton, "method 'onClickMore'");
    target.mTicketMoreButton = Utils.castView(view, R.id.ticketMoreButton, "field 'mTicketMoreButton'", Button.class);
    ticketMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMore(Utils.castParam(v, "doClick", 0, "onClickMore", 0, Button.class));
      }
    });
    target.mTicketNoItemTextView = Utils.findOptionalViewAsType(source, R.id.ticketNoItemTextView, "field 'mTicketNoItemTextView'", TextView.class);
    target.mVoiceListView = Utils.findOptionalViewAsType(source, R.id.voiceListView, "field 'mVoiceListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.voiceMoreButton, "method 'onClickMore'");
    target.mVoiceMoreButton = Utils.castView(view, R.id.voiceMoreButton, "field 'mVoiceMoreButton'", Button.class);
    voiceMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMore(Utils.castParam(v, "doClick", 0, "onClickMore", 0, Button.class));
      }
    });
    target.mVoiceNoItemTextView = Utils.findOptionalViewAsType(source, R.id.voiceNoItemTextView, "field 'mVoiceNoItemTextView'", TextView.class);
    target.mWallpaperGridView = Utils.findOptionalViewAsType(source, R.id.wallpaperGridView, "field 'mWallpaperGridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.wallpaperMoreButton, "method 'onClickMore'");
    target.mWallpaperMoreButton = Utils.castView(view, R.id.wallpaperMoreButton, "field 'mWallpaperMoreButton'", Button.class);
    wallpaperMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMore(Utils.castParam(v, "doClick", 0, "onClickMore", 0, Button.class));
      }
    });
    target.mWallpaperNoItemTextView = Utils.findOptionalViewAsType(source, R.id.wallpaperNoItemTextView, "field 'mWallpaperNoItemTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MyItemsFragment target = this.target;
    // A second unbind throws, because this.target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mArGridView = null;
    target.mArMoreButton = null;
    target.mArNoItemTextView = null;
    target.mTicketGridView = null;
    target.mTicketMoreButton = null;
    target.mTicketNoItemTextView = null;
    target.mVoiceListView = null;
    target.mVoiceMoreButton = null;
    target.mVoiceNoItemTextView = null;
    target.mWallpaperGridView = null;
    target.mWallpaperMoreButton = null;
    target.mWallpaperNoItemTextView = null;

    // Removing each listener drops the fragment reference captured by the listener that the view
    // holds.
    arMoreButton.setOnClickListener(null);
    arMoreButton = null;
    ticketMoreButton.setOnClickListener(null);
    ticketMoreButton = null;
    voiceMoreButton.setOnClickListener(null);
    voiceMoreButton = null;
    wallpaperMoreButton.setOnClickListener(null);
    wallpaperMoreButton = null;
  }
}

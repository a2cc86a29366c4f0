/*
 * Binds the debug settings fragment by id: three value views become its fields, and thirteen
 * buttons each get a debouncing click listener that calls one of its handlers. unbind clears the
 * fields and detaches every listener. Every id is required, so a layout missing any of them throws
 * during construction. Only the first three buttons pass the clicked view on, checked as a Button.
 * The rest call handlers that take no argument.
 */
package jp.quameto.anitrip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.quameto.anitrip.R;

/**
 * Binds the debug settings screen: three value views and the buttons that change the settings or
 * open test links.
 */
public class DebugPreferenceFragment_ViewBinding implements Unbinder {
  private DebugPreferenceFragment target;
  /**
   * None of the buttons is stored on the fragment. Each view is kept here only so that unbind can
   * remove its listener.
   */
  private View debugCheckinButtonView;
  private View serverPreferenceButtonView;
  private View dummyLocationButtonView;
  private View urlSchemeMailBrowserButtonView;
  private View urlSchemeMailButtonView;
  private View urlSchemeMapButtonView;
  private View urlSchemeMyItemTopButtonView;
  private View urlSchemeQRButtonView;
  private View urlSchemeShopItemButtonView;
  private View urlSchemeShopTitleTopButtonView;
  private View urlSchemeShopTopButtonView;
  private View urlSchemeTitleTopButtonView;
  private View urlSchemeVoiceButtonView;

  @UiThread
  public DebugPreferenceFragment_ViewBinding(final DebugPreferenceFragment target, View source) {
    this.target = target;

    View view;
    // Only these three views are written into fragment fields. The buttons are reachable only
    // through the listeners below.
    target.mApiServerPreferenceTextView = Utils.findRequiredViewAsType(source, R.id.settingApiServerPreferenceTextView, "field 'mApiServerPreferenceTextView'", TextView.class);
    target.mDebugCheckinImageView = Utils.findRequiredViewAsType(source, R.id.settingDebugCheckinImageView, "field 'mDebugCheckinImageView'", ImageView.class);
    target.mDummyLocationTextView = Utils.findRequiredViewAsType(source, R.id.settingDummyLocationTextView, "field 'mDummyLocationTextView'", TextView.class);
    // The description names the handler, so a missing id reports which method lost its button.
    view = Utils.findRequiredView(source, R.id.settingDebugCheckinButton, "method 'onCheckinTypeClick'");
    debugCheckinButtonView = view;
    // Every listener is anonymous and captures the final target, which is why unbind must detach
    // each one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button before the handler gets it. On a
        // mismatch it throws with a message naming doClick and onCheckinTypeClick, instead of
        // passing a wrong type on.
        target.onCheckinTypeClick(Utils.castParam(p0, "doClick", 0, "onCheckinTypeClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settingServerPreferenceButton, "method 'onServerTypeClick'");
    serverPreferenceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServerTypeClick(Utils.castParam(p0, "doClick", 0, "onServerTypeClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.settingDummyLocationButton, "method 'onServerTypeClick'");
    dummyLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServerTypeClick(Utils.castParam(p0, "doClick", 0, "onServerTypeClick", 0, Button.class));
      }
    });
    // From here on the handlers take no parameter, so the clicked view is discarded.
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeMailBrowserButton, "method 'onURLSchemeMailBrowserClick'");
    urlSchemeMailBrowserButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeMailBrowserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeMailButton, "method 'onURLSchemeMailButtonClick'");
    urlSchemeMailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeMailButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeMapButton, "method 'onURLSchemeMapButtonClick'");
    urlSchemeMapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeMapButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeMyItemTopButton, "method 'onURLSchemeMyItemTopButtonClick'");
    urlSchemeMyItemTopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeMyItemTopButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeQRButton, "method 'onURLSchemeQRButtonClick'");
    urlSchemeQRButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeQRButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeShopItemButton, "method 'onURLSchemeShopItemButtonClick'");
    urlSchemeShopItemButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeShopItemButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeShopTitleTopButton, "method 'onURLSchemeShopTitleTopButtonClick'");
    urlSchemeShopTitleTopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeShopTitleTopButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeShopTopButton, "method 'onURLSchemeShopTopButtonClick'");
    urlSchemeShopTopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeShopTopButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeTitleTopButton, "method 'onURLSchemeTitleTopButtonClick'");
    urlSchemeTitleTopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeTitleTopButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingUrlSchemeVoiceButton, "method 'onURLSchemeVoiceButtonClick'");
    urlSchemeVoiceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onURLSchemeVoiceButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Each binding can be unbound only once. A repeat call throws IllegalStateException instead of
    // silently doing nothing.
    DebugPreferenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the three fields set in the constructor are cleared on the fragment. The button views
    // were never stored there.
    target.mApiServerPreferenceTextView = null;
    target.mDebugCheckinImageView = null;
    target.mDummyLocationTextView = null;

    // For each button, the listener is removed from the held view and then the reference is
    // dropped. This order matters: nulling the reference first would leave no way to detach the
    // listener, and the view would keep the fragment alive.
    debugCheckinButtonView.setOnClickListener(null);
    debugCheckinButtonView = null;
    serverPreferenceButtonView.setOnClickListener(null);
    serverPreferenceButtonView = null;
    dummyLocationButtonView.setOnClickListener(null);
    dummyLocationButtonView = null;
    urlSchemeMailBrowserButtonView.setOnClickListener(null);
    urlSchemeMailBrowserButtonView = null;
    urlSchemeMailButtonView.setOnClickListener(null);
    urlSchemeMailButtonView = null;
    urlSchemeMapButtonView.setOnClickListener(null);
    urlSchemeMapButtonView = null;
    urlSchemeMyItemTopButtonView.setOnClickListener(null);
    urlSchemeMyItemTopButtonView = null;
    urlSchemeQRButtonView.setOnClickListener(null);
    urlSchemeQRButtonView = null;
    urlSchemeShopItemButtonView.setOnClickListener(null);
    urlSchemeShopItemButtonView = null;
    urlSchemeShopTitleTopButtonView.setOnClickListener(null);
    urlSchemeShopTitleTopButtonView = null;
    urlSchemeShopTopButtonView.setOnClickListener(null);
    urlSchemeShopTopButtonView = null;
    urlSchemeTitleTopButtonView.setOnClickListener(null);
    urlSchemeTitleTopButtonView = null;
    urlSchemeVoiceButtonView.setOnClickListener(null);
    urlSchemeVoiceButtonView = null;
  }
}

/*
 * Shows one web page inside a single-page ViewPager whose only page is a BrowserFragment built
 * from the "URL" and optional "CALLBACK_URL" intent extras. The static helpers build or start the
 * launch intent, and open() sends mailto and butaimeguri links elsewhere instead of loading them
 * here. onCreate must read both extras before setupPager runs, because the adapter's constructor
 * copies those fields into the fragment's arguments. Back and Up presses go to the fragment's
 * history first and end with a cancelled result, and a non-empty user-coin update from
 * CoinViewModel refreshes every page that implements Invalidatable.
 */
package jp.quameto.anitrip.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.coin.ApiResult2;
import app.permission.BrowserFragment;
import app.player2.CoinViewModel;
import app.ui.Invalidatable;
import app.user.AnalyticsEvents;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.UrlRouter;

import listener.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.entity.serializable.UserCoin;

/**
 * 外部リンクアクティビティ
 */
public class WebViewActivity extends BaseActivity implements Invalidatable, StringCallback {

  /**
   * ViewPager
   */
  private ViewPager pager;

  /**
   * ViewPagerアダプタ
   */
  private WebViewPagerAdapter pagerAdapter;

  /**
   * Set from the launch intent in onCreate; a null or empty value makes the activity cancel and
   * finish before any pager is built.
   */
  private String url = null;
  /**
   * Optional; null when the activity was started without createIntentWithCallback, and passed to
   * the fragment either way.
   */
  private String callbackUrl = null;

  private CoinViewModel viewModel;

  /**
   * Shared exit for Up and for a back press the browser cannot consume; the empty Intent gives the
   * caller a non-null data intent with the cancelled code.
   */
  private void cancelAndFinish() {
    setResult(RESULT_CANCELED, new Intent());
    finish();
  }

  /**
   * Builds an explicit intent for this activity inside the caller's own package, carrying the URL
   * under the same key onCreate reads.
   */
  @NonNull
  public static Intent createIntent(@NonNull Context context, @NonNull String url) {
    Intent intent = new Intent();
    intent.setClassName(context.getPackageName(), WebViewActivity.class.getName());
    intent.putExtra("URL", url);
    return intent;
  }

  /**
   * Same as createIntent, plus the "CALLBACK_URL" extra that onCreate stores and the adapter hands
   * to the BrowserFragment.
   */
  @NonNull
  public static Intent createIntentWithCallback(@NonNull Context context, @NonNull String url, @NonNull String callbackUrl) {
    Intent intent = new Intent();
    intent.setClassName(context.getPackageName(), WebViewActivity.class.getName());
    intent.putExtra("URL", url);
    intent.putExtra("CALLBACK_URL", callbackUrl);
    return intent;
  }

  /**
   * The adapter's constructor reads url and callbackUrl, so this must run only after onCreate has
   * set them.
   */
  private void setupPager() {
    pagerAdapter = new WebViewPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * Goes through open() with no event source, so mailto and butaimeguri links are still routed
   * away from this screen.
   */
  public static void start(@NonNull Context context, @NonNull String url) {
    WebViewActivity.open(context, url, null);
  }

  public static void open(@NonNull Context context, @NonNull String url, @Nullable AnalyticsEvents.EventSource source) {
    try {
      // The decoded form is used only to read the scheme, so "mailto%3A..." is still seen as
      // mailto once "%3A" becomes ":"; the original encoded string is what goes into the intent or
      // extra.
      Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
      Intent intent = null;
      if ("mailto".equals(uri.getScheme())) {
        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
      } else if ("butaimeguri".equals(uri.getScheme())) {
        // If the router returns null, the null check below means nothing is started.
        intent = UrlRouter.createIntent(context, uri, source);
      } else {
        intent = new Intent();
        intent.setClassName(context.getPackageName(), WebViewActivity.class.getName());
        intent.putExtra("URL", url);
      }

      if (null != intent) {
        context.startActivity(intent);
      }
    } catch (UnsupportedEncodingException e) {
      Logger.error("WebViewActivity", e.toString());
    }
  }

  protected Fragment getFragmentAt(int index) {
    if (null == pager || null == pagerAdapter)
      return null;

    // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager id>:<item id>",
    // so rebuilding that tag finds the live instance even after the fragment manager has recreated
    // it.
    String tag = "android:switcher:" + pager.getId() + ":" + pagerAdapter.getItemId(index);
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  @Override
  public void invalidate() {
    if (null == pagerAdapter)
      return;

    // getCount is always 1 here, so only the browser page is checked.
    int size = pagerAdapter.getCount();
    for (int i = 0; i < size; i++) {
      Fragment fragment = getFragmentAt(i);
      if (fragment instanceof Invalidatable) {
        ((Invalidatable) fragment).invalidate();
      }
    }
  }

  @Override
  public void onValue(@Nullable String value) {
    if (null == value || value.isEmpty()) {
      value = getString(R.string.app_name);
    }
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle(value);
    }
  }

  @Override
  public void onBackPressed() {
    BrowserFragment fragment = (BrowserFragment) getFragmentAt(0);
    // goBack returning false means there is no earlier page, so the screen closes as cancelled; if
    // the fragment isn't found, the press does nothing.
    if (null != fragment && !fragment.goBack()) {
      cancelAndFinish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Intent extras are read right after super.onCreate so that the URL check and setupPager can
    // use them.
    Intent intent = getIntent();
    super.onCreate(savedInstanceState);
    if (null != intent) {
      url = intent.getStringExtra("URL");
      callbackUrl = intent.getStringExtra("CALLBACK_URL");
    }
    if (null == url || url.isEmpty()) {
      setResult(RESULT_CANCELED);
      ToastUtils.showShortToast(this, getString(R.string.toast_webview_error_nourl));
      finish();
      return;
    }
    setupPager();
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    ViewModelProvider.Factory factory = new ViewModelProvider.NewInstanceFactory();
    viewModel = new ViewModelProvider(this, factory).get(CoinViewModel.class);

    // Tied to this activity's lifecycle; only an update with a non-null, non-empty coin list
    // refreshes the pages.
    viewModel.getUserCoin().observe(this, new Observer<ApiResult2<UserCoin>>() {
      @Override
      public void onChanged(@Nullable ApiResult2<UserCoin> apiResult) {
        if (null != apiResult && null != apiResult.getData()) {
          List<UserCoin> coins = apiResult.getData();
          if (null != coins && !coins.isEmpty()) {
            WebViewActivity.this.invalidate();
          }
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Up is treated as a cancel, not a navigation to a parent; the item is still passed to super
    // afterwards.
    if (id == android.R.id.home) {
      cancelAndFinish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * ViewPagerアダプタ
   */
  class WebViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Built once in the constructor and returned for every position, so the pager always shows
     * this one BrowserFragment.
     */
    private Fragment fragment = null;

    public WebViewPagerAdapter(FragmentManager fm) {
      super(fm);
      fragment = new BrowserFragment();
      Bundle bundle = new Bundle();
      bundle.putString("URL", url);
      bundle.putString("CALLBACK_URL", callbackUrl);
      fragment.setArguments(bundle);
    }

    @Override
    public Fragment getItem(int position) {
      return fragment;
    }

    /**
     * The empty body keeps the page's fragment from being detached by the base adapter.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // do nothing
    }

    @Override
    public int getCount() {
      return 1;
    }
  }

}

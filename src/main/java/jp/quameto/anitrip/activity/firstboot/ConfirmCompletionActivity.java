/*
 * Shows the registration-complete screen as a single-page ViewPager holding a
 * ConfirmCompletionFragment. When that fragment reports completion through onRegistrationComplete,
 * the inherited startFetch runs with fetchCallback. A successful fetch restarts StartupActivity on
 * top of a cleared stack, a failure shows a network error dialog that keeps the user here, and
 * cancellation does nothing.
 */
package jp.quameto.anitrip.activity.firstboot;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.alert.AlertDialog2;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.ItemFetchBaseActivity;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.fragment.firstboot.ConfirmCompletionFragment;

/**
 * 完了確認画面アクティビティ
 */
public class ConfirmCompletionActivity extends ItemFetchBaseActivity implements ConfirmCompletionFragment.CompletionListener {

  // フラグメント
  private Fragment fragment = null;

  /**
   * ページャー
   */
  private void setupPager() {
    // The adapter's constructor creates the fragment and stores it in the outer field.
    CompletionPagerAdapter pagerAdapter = new CompletionPagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * フェッチ
   */
  private final FetchCallback fetchCallback = new FetchCallback() {
    @Override
    public void onError(@NonNull Exception e) {
      // The close button has no listener, so dismissing the dialog leaves the user on this screen,
      // where completing registration again starts another fetch.
      new AlertDialog2.AlertDialogBuilder(ConfirmCompletionActivity.this)
          .setTitle(R.string.dialog_network_error_title)
          .setMessage(R.string.message_ar_save_error)
          .setPositiveButton(R.string.button_common_close, null)
          .create().show();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onSuccess() {
      Intent intent = new Intent();
      intent.setClassName(getPackageName(), StartupActivity.class.getName());
      // CLEAR_TOP removes any activities above an existing StartupActivity, so the first-boot
      // screens are not left on the back stack under it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  };

  @Override
  public void onRegistrationComplete() {
    // A null first argument is passed through to the base class's fetch; the outcome arrives on
    // fetchCallback.
    startFetch(null, fetchCallback);
  }

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features have to be requested before any content is set, which is why this comes
    // ahead of super.onCreate.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    if (null != getSupportActionBar()) {
      getSupportActionBar().hide();
    }
    setupPager();
  }

  /**
   * 画面復帰後
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * ページャーアダプタ
   */
  public class CompletionPagerAdapter extends FragmentPagerAdapter {

    public CompletionPagerAdapter(FragmentManager fm) {
      super(fm);
      fragment = new ConfirmCompletionFragment();
    }

    @Override
    public Fragment getItem(int position) {
      return fragment;
    }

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

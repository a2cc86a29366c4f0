/*
 * Shows the push-notification setup step as a single-page ViewPager holding a
 * ConfirmNotificationFragment. The adapter gives the fragment the launch intent's full extras
 * bundle as its arguments, so whatever the caller put in the intent reaches the fragment
 * unchanged. The action bar keeps a home button, and pressing it behaves like the back key.
 */
package jp.quameto.anitrip.activity.firstboot;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.BaseActivity;
import jp.quameto.anitrip.fragment.firstboot.ConfirmNotificationFragment;

/**
 * プッシュ通知設定アクティビティ
 */
public class ConfirmNotificationActivity extends BaseActivity {

  // フラグメント
  private Fragment fragment = null;

  /**
   * ページャー
   */
  private void setupPager() {
    NotificationPagerAdapter pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The adapter reads getIntent() when setupPager builds it, so the extras are taken directly
    // from the intent without being copied into a field first.
    super.onCreate(savedInstanceState);
    setupPager();
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  /**
   * オプションアイテム選択時
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // Up goes through the normal back handling, so this screen behaves as a step back in the
      // flow, and the item is still passed to super.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * ページャーアダプタ
   */
  public class NotificationPagerAdapter extends FragmentPagerAdapter {

    public NotificationPagerAdapter(FragmentManager fm) {
      super(fm);
      fragment = new ConfirmNotificationFragment();
      // Stays null when the activity has no intent or the intent carries no extras, and then the
      // fragment gets no arguments.
      Bundle arguments = null;
      if (null != getIntent()) {
        arguments = getIntent().getExtras();
      }
      fragment.setArguments(arguments);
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

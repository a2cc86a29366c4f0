/*
 * Shows the account-migration confirmation as a single-page ViewPager whose only page is a
 * ConfirmImmigrationFragment. The title bar is removed before super.onCreate and the action bar is
 * hidden after it, so the fragment fills the screen. The adapter creates the fragment in its
 * constructor and returns that one instance for every position.
 */
package jp.quameto.anitrip.activity.firstboot;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.BaseActivity;
import jp.quameto.anitrip.fragment.firstboot.ConfirmImmigrationFragment;

/**
 * アカウント移行アクティビティ
 */
public class ConfirmImmigrationActivity extends BaseActivity {
  // フラグメント
  private Fragment fragment = null;

  /**
   * ページャー
   */
  private void setupPager() {
    ImmigrationPagerAdapter pagerAdapter = new ImmigrationPagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Requested before super.onCreate because window features can't be added once content has been
    // set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    if (null != getSupportActionBar()) {
      getSupportActionBar().hide();
    }
    setupPager();
  }

  /**
   * ページャーアダプタ
   */
  public class ImmigrationPagerAdapter extends FragmentPagerAdapter {

    public ImmigrationPagerAdapter(FragmentManager fm) {
      super(fm);
      // Created without arguments; the fragment gets no data from the launch intent.
      fragment = new ConfirmImmigrationFragment();
    }

    @Override
    public Fragment getItem(int position) {
      return fragment;
    }

    /**
     * The empty body stops the base adapter from detaching the single page.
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

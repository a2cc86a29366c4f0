/*
 * Shows the first-boot welcome screen full screen, as a single-page ViewPager holding a
 * WelcomeFragment. The back key does not cancel this screen: it reports RESULT_OK, marks the
 * application as initialized and finishes. Leaving this screen with back therefore counts as
 * finishing first boot.
 */
package jp.quameto.anitrip.activity.firstboot;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.BaseActivity;
import jp.quameto.anitrip.fragment.firstboot.WelcomeFragment;

/**
 * ようこそアカウント画面アクティビティ
 */
public class WelcomeActivity extends BaseActivity {
  // フラグメント
  private Fragment fragment = null;

  /**
   * ページャー
   */
  private void setupPager() {
    WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * Back is treated as finishing the welcome step; the initialized flag is set on the application
   * object before finish, so later checks see first boot as done.
   */
  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    ButaimeguriApplication application = (ButaimeguriApplication) getApplication();
    application.setInitialized(true);
    finish();
  }

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Requested before super.onCreate because window features can't be changed once content is
    // set; the action bar is hidden as well below.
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
  public class WelcomePagerAdapter extends FragmentPagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
      super(fm);
      // Created without arguments and returned for every position.
      fragment = new WelcomeFragment();
    }

    @Override
    public Fragment getItem(int position) {
      return fragment;
    }

    /**
     * The empty body keeps the single page from being detached by the base adapter.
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

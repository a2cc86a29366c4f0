/*
 * Hosts InputProfileFragment as the only page of a ViewPager and gives it the intent extras as
 * arguments. In onCreate the extras are read before the adapter is made. The adapter's constructor
 * creates the fragment and keeps it in the activity field, and getItem hands back that instance.
 * Pressing up in the action bar triggers back navigation.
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
import jp.quameto.anitrip.fragment.firstboot.InputProfileFragment;

/**
 * プロフィール入力アクティビティ
 */
public class InputProfileActivity extends BaseActivity {

  // フラグメント
  private Fragment fragment = null;
  private Bundle arguments = null;

  /**
   * ページャー
   */
  private void setupPager() {
    ProfileInputPagerAdapter pagerAdapter = new ProfileInputPagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pagerFragment);
    pager.setAdapter(pagerAdapter);
  }

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras returns null when the intent has no extras, and the fragment then gets null
    // arguments.
    arguments = getIntent().getExtras();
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
      onBackPressed();
    }
    // Home still falls through to the superclass, and the superclass result is returned.
    return super.onOptionsItemSelected(item);
  }

  /**
   * ページャーアダプタ
   */
  public class ProfileInputPagerAdapter extends FragmentPagerAdapter {

    public ProfileInputPagerAdapter(FragmentManager fm) {
      super(fm);
      // Runs when the adapter is constructed, so arguments must already hold the extras read in
      // onCreate.
      fragment = new InputProfileFragment();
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

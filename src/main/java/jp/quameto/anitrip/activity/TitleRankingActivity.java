/*
 * Opens the title ranking screen as a one-page ViewPager holding a TitleRankingFragment, with an
 * up arrow that behaves like back. The adapter builds that fragment in its constructor and stores
 * it in the activity's field. getItem then returns that same instance for any position, and
 * destroyItem does nothing, so the page is never torn down.
 */
package jp.quameto.anitrip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.TitleRankingFragment;

/**
 * タイトルランキング画面です。
 */
public class TitleRankingActivity extends BaseActivity {
	/**
	 * Assigned only by TitleRankingPagerAdapter's constructor, which is why the adapter is an
	 * inner class and not a static one.
	 */
	private Fragment fragment;

	/**
	 * Intent を生成します。
	 * @param context コンテキスト を指定します。
	 * @return intent を返します。
	 */
	@NonNull
	public static Intent createIntent(Context context) {
		Intent i = new Intent();
		i.setClassName(context.getPackageName(), TitleRankingActivity.class.getName());
		return i;
	}

	public class TitleRankingPagerAdapter extends FragmentPagerAdapter {
		public TitleRankingPagerAdapter(FragmentManager fm) {
			super(fm);
			// Created eagerly here instead of in getItem; each new adapter replaces the field with
			// a fresh fragment.
			fragment = new TitleRankingFragment();
		}

		@Override
		public int getCount() {
			return 1;   // ページの数
		}

		@Override
		public Fragment getItem(int position) {
			// The position is ignored, which matches getCount returning 1.
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// ページは破棄しない
		}
	}

	private void setupViewPager() {
		TitleRankingPagerAdapter adapter = new TitleRankingPagerAdapter(getSupportFragmentManager());
		ViewPager pager = findViewById(R.id.pagerFragment);
		// The adapter is not kept in a field; the pager holds the only reference to it.
		pager.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViewPager();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow enabled in onCreate goes through onBackPressed, and the item is still
			// passed on to the superclass.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}

package jp.quameto.anitrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.DiaryViewerFragment;

/**
 * One-page viewer for a single diary. The page fragment receives all launch extras as its
 * arguments.
 */
public class DiaryViewerActivity extends ViewerBaseActivity {

	private DiaryViewerPagerAdapter pagerAdapter;
	private ViewPager viewPager = null;
	private Bundle extras;

	public class DiaryViewerPagerAdapter extends FragmentPagerAdapter {

		private Fragment fragment = null;

		public DiaryViewerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount(){
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the cached fragment so every getItem call returns the same page.
			if(fragment != null){
				return fragment;
			}

			fragment = new DiaryViewerFragment();
			fragment.setArguments(extras);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The single page is kept alive.
		}
	}

	private DiaryViewerFragment findFragmentAt(int index){
		if(viewPager == null || pagerAdapter == null){
			return null;
		}
		String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(index);
		FragmentManager fm = getSupportFragmentManager();
		return (DiaryViewerFragment)fm.findFragmentByTag(tag);
	}

	private void setupViewPager(){
		pagerAdapter = new DiaryViewerPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.pagerFragment);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void invalidate(){
		// The base class refreshes first, then each attached page does.
		super.invalidate();

		if(pagerAdapter != null){
			for(int i = 0, n = pagerAdapter.getCount(); i < n; ++i){
				DiaryViewerFragment f = findFragmentAt(i);
				if(f != null){
					f.invalidate();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent == null) {
			finish();
			return;
		}
		extras = intent.getExtras();
		// Without a diary id there is nothing to show.
		if(extras == null || extras.getInt("ACTION_ID", 0) == 0) {
			finish();
			return;
		}
		setupViewPager();

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
}

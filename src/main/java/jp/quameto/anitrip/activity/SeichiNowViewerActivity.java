/*
 * Displays one diary entry through a SeichiNowViewerFragment held in a one-page ViewPager.
 * createIntent packs the diary and its id into the intent. onCreate shows nothing unless the
 * extras carry a non-zero ACTION_ID, and then passes the whole extras bundle to the fragment as
 * its arguments. invalidate refreshes the superclass state first and then the page.
 */
package jp.quameto.anitrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Diary;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.SeichiNowViewerFragment;

public class SeichiNowViewerActivity extends ViewerBaseActivity {

	private final String simpleClassName = getClass().getSimpleName();

	private SeichiNowViewerPagerAdapter pagerAdapter;
	private ViewPager viewPager = null;
	private Bundle extras;

	@NonNull
	public static Intent createIntent(String packageName, @NonNull Diary diary){
		Intent i = new Intent();
		i.setClassName(packageName, SeichiNowViewerActivity.class.getName());

		// The id extra is left out for a null or zero id; onCreate then reads the missing id as 0
		// and finishes, so such a diary opens nothing.
		if(diary.getId() != null && !diary.getId().equals(0)) {
			i.putExtra("ACTION_ID", diary.getId());
		}
		// The whole diary is stored under key_action inside the extras the fragment later receives
		// as its arguments.
		i.putExtra("key_action", diary);
		return i;
	}

	public class SeichiNowViewerPagerAdapter extends FragmentPagerAdapter {

		private Fragment fragment = null;

		public SeichiNowViewerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount(){
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the cached page so that repeated calls never build a second fragment with
			// the same arguments.
			if(fragment != null){
				return fragment;
			}

			fragment = new SeichiNowViewerFragment();
			fragment.setArguments(extras);

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The single page is kept alive.
		}
	}

	private SeichiNowViewerFragment findFragmentAt(int index){
		if(viewPager == null || pagerAdapter == null){
			return null;
		}
		// Same tag FragmentPagerAdapter assigns its pages, with the default item id equal to the
		// position.
		String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(index);
		FragmentManager fm = getSupportFragmentManager();
		return (SeichiNowViewerFragment)fm.findFragmentByTag(tag);
	}

	private void setupViewPager(){
		pagerAdapter = new SeichiNowViewerPagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pagerFragment);
		viewPager =pager;
		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void invalidate(){
		super.invalidate();

		if(pagerAdapter != null){
			for(int i = 0, n = pagerAdapter.getCount(); i < n; ++i){
				SeichiNowViewerFragment f = findFragmentAt(i);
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
		if(extras == null) {
			finish();
			return;
		}
		// Extras without ACTION_ID yield the default 0, which ends the activity before any pager
		// is built.
		int actionId = extras.getInt("ACTION_ID", 0);
		if(actionId == 0) {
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

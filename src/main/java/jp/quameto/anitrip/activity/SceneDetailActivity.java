/*
 * Shows one SceneDetailFragment, built from the intent's extras, in a single-page ViewPager with
 * an Up button. Back and Up are passed to that fragment, found by the pager's fragment tag, when
 * it implements BackHandler. Closing, if it happens, is left to the fragment's handleBack.
 */
package jp.quameto.anitrip.activity;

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
import jp.quameto.anitrip.fragment.SceneDetailFragment;

public class SceneDetailActivity extends BaseActivity {
    /**
     * Implemented by a page fragment that takes over back and Up presses.
     */
    public interface BackHandler {
        void handleBack();
    }

    public class SceneDetailPagerAdapter extends FragmentPagerAdapter {
        private Fragment fragment = null;

        public SceneDetailPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            // Built eagerly with the intent extras as arguments; getItem returns this instance for
            // every position.
            fragment = new SceneDetailFragment();
            fragment.setArguments(getIntent().getExtras());
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are never destroyed
        }
    }

    private SceneDetailPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new SceneDetailPagerAdapter(fragmentManager);
        viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    private Fragment getFragmentAt(int position) {
        // Must run after setupPager, since viewPager and pagerAdapter are null until then. Page 0
        // maps to the tag ending in ":0".
        String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentAt(0);
        // instanceof is false for null, so the press does nothing when the fragment is unattached
        // or does not implement BackHandler.
        if (fragment instanceof BackHandler) {
            ((BackHandler)fragment).handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPager();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so the fragment's handler covers both Up and back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

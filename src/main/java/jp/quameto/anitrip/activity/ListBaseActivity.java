/*
 * Hosts one paged-list fragment in a single-page ViewPager and passes the launching intent's
 * extras to it as fragment arguments. Subclasses supply the fragment through createFragment.
 * onCreate stores the extras, builds the pager, then enables Up and makes the action bar tappable.
 * Later calls find the live fragment by the tag the pager adapter gives it, not by a held
 * reference, so lookups still work after the fragment manager recreates fragments. Tapping the bar
 * scrolls the list to the top, and back or Up returns the fragment's hot flag to the caller.
 */
package jp.quameto.anitrip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.Invalidatable;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.PagedListFragment;

public abstract class ListBaseActivity extends BaseActivity implements Invalidatable {
    /**
     * Single-page adapter that builds its fragment lazily on the first getItem and then returns
     * that same instance for every position.
     */
    public class ListPagerAdapter extends FragmentPagerAdapter {
        private Fragment fragment = null;
        public ListPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (fragment == null) {
                fragment = createFragment();
                // intentExtras must already be set here, which is why onCreate assigns it before
                // calling setupPager.
                fragment.setArguments(intentExtras);
            }
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are never destroyed
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    protected ViewPager viewPager = null;
    private ListPagerAdapter pagerAdapter;
    private Bundle intentExtras;

    private @Nullable ViewGroup getActionBarView() {
        Window window = getWindow();
        if (window == null) {
            return null;
        }
        ViewGroup vg = (ViewGroup)window.getDecorView();
        // Finds the platform action bar view by resource name, then the support library's. This
        // can yield null, for example when there is no action bar, so callers must null-check.
        int viewId = getResources().getIdentifier("action_bar", "id", "android");
        ViewGroup bar = (ViewGroup)vg.findViewById(viewId);
        return bar != null ? bar : (ViewGroup)vg.findViewById(androidx.appcompat.R.id.action_bar);
    }

    private void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new ListPagerAdapter(fragmentManager);
        viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    private void onActionBarClick(View v) {
        // Position 0 is the only page, since the adapter's count is 1.
        PagedListFragment fragment = getFragmentAt(0);
        if (fragment != null) {
            fragment.scrollToTop();
        }
    }

    @Nullable
    protected PagedListFragment getFragmentAt(int position) {
        // Returns null before setupPager has run, so early callers get nothing instead of a crash.
        if (viewPager == null || pagerAdapter == null) {
            return null;
        }
        // Tag under which FragmentPagerAdapter registers the page's fragment
        String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position);
        // The default item id equals the position, so page 0 of a pager whose id is 42 is looked
        // up as "android:switcher:42:0".
        return (PagedListFragment)getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void invalidate() {
        // Does nothing until the pager exists. After that, each page found by tag is told to
        // invalidate, and pages not yet created are skipped.
        if (pagerAdapter == null) {
            return;
        }
        int n = pagerAdapter.getCount();
        for (int i = 0; i < n; ++i) {
            PagedListFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result carries the fragment's hot flag under IS_HOT with RESULT_OK. If no fragment
        // is registered yet, the press does nothing and the activity stays open.
        PagedListFragment fragment = getFragmentAt(0);
        if (fragment != null) {
            boolean isHot = fragment.isHot();
            Intent intent = new Intent();
            intent.putExtra("IS_HOT", isHot);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    protected abstract PagedListFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishing before setupPager leaves pagerAdapter null, which getFragmentAt and invalidate
        // both check for.
        if (intent == null) {
            finish();
            return;
        }
        intentExtras = intent.getExtras();
        setupPager();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        View actionBarView = getActionBarView();
        if (actionBarView != null) {
            actionBarView.setClickable(true);
            actionBarView.setOnClickListener((v)->{
                onActionBarClick(v);
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed so it returns the same IS_HOT result as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

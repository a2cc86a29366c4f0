/*
 * Hosts a single SearchNearSpotListFragment in a one-page ViewPager under an up-enabled action
 * bar. onCreate builds the adapter and pager first, which sets the fields findFragmentAt needs.
 * findFragmentAt then recovers the live fragment through the tag FragmentPagerAdapter gives its
 * pages. Taps on the action bar scroll that fragment to the top, and invalidate or a matching
 * activity result refreshes it. Back or up returns an empty RESULT_OK intent to the caller.
 */
package jp.quameto.anitrip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.CheckInFragment;
import app.ui.Invalidatable;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.SearchNearSpotListFragment;

public class SearchNearSpotListActivity extends BaseActivity implements Invalidatable {
    private final String className = getClass().getName();

    private SearchNearSpotListPagerAdapter pagerAdapter;
    private ViewPager viewPager = null;

    @Nullable
    private ViewGroup findActionBarView() {
        Window window = getWindow();
        if (window == null) return null;
        // The bar is looked up through the platform "action_bar" id, then through the support
        // library's id. The result is null when the decor has neither view, and callers skip the
        // click setup in that case.
        View decor = window.getDecorView();
        ViewGroup bar = (ViewGroup)decor.findViewById(getResources().getIdentifier("action_bar", "id", "android"));
        if (bar == null) {
            bar = (ViewGroup)decor.findViewById(androidx.appcompat.R.id.action_bar);
        }
        return bar;
    }

    @Nullable
    private SearchNearSpotListFragment findFragmentAt(int index){
        // Both fields are set only by setupViewPager, so before onCreate has run this returns null
        // rather than throwing.
        if(viewPager == null || pagerAdapter == null){
            return null;
        }
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<item id>,
        // and getItemId defaults to the position, so index 0 rebuilds the tag of the only page;
        // the lookup gives null until the pager has attached that page.
        String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(index);
        FragmentManager fm = getSupportFragmentManager();
        return (SearchNearSpotListFragment)fm.findFragmentByTag(tag);
    }

    private void setupViewPager(){
        pagerAdapter = new SearchNearSpotListPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager)findViewById(R.id.pagerFragment);
        viewPager =pager;
        pager.setAdapter(pagerAdapter);
    }

    private static class SearchNearSpotListPagerAdapter extends FragmentPagerAdapter {
        /**
         * Cached so that getItem hands back the same instance if the pager asks for the page
         * again.
         */
        private SearchNearSpotListFragment fragment = null;

        public SearchNearSpotListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if(fragment == null){
                fragment = new SearchNearSpotListFragment();
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The single page is kept alive.
        }
    }

    private void onActionBarClick(View view){
        // Index 0 is the only page, since getCount returns 1.
        CheckInFragment f = findFragmentAt(0);
        if(f != null){
            f.scrollToTop();
        }
    }

    @Override
    public void invalidate() {
        if(pagerAdapter == null){
            return;
        }

        // Refreshes each page the FragmentManager currently holds; a page not yet created is
        // skipped because findFragmentAt returns null for it.
        for(int i = 0, n = pagerAdapter.getCount(); i < n; ++i){
            SearchNearSpotListFragment f = findFragmentAt(i);
            if(f != null){
                f.invalidate();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null){
            // Keeps the low 16 bits, so a request code that carries extra bits in its upper half,
            // as the support fragment machinery adds for requests started from a fragment, still
            // compares equal.
            int rc = requestCode & 0xffff;
            if(rc == 41262){
                // The page is refreshed only when the returned intent sets INVALIDATE_FLAG to
                // true; a missing extra counts as false.
                boolean invalidate = data.getBooleanExtra("INVALIDATE_FLAG", false);
                SearchNearSpotListFragment f = findFragmentAt(0);
                if(invalidate && f != null){
                    f.invalidate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes with RESULT_OK only when the page fragment is found; otherwise the
        // press is taken here and the activity stays open, since super is not called.
        SearchNearSpotListFragment f = findFragmentAt(0);
        if(f != null){
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home and goes through
        // onBackPressed so both give the same result; the item is still passed on to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the action bar setup and before any findFragmentAt call, since it sets the
        // pager and adapter fields those depend on.
        setupViewPager();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        ViewGroup actionBarView = findActionBarView();
        // When neither action bar id matches a view, taps on the bar do nothing.
        if(actionBarView != null){
            actionBarView.setClickable(true);
            actionBarView.setOnClickListener((v) -> onActionBarClick(v));
        }
    }
}

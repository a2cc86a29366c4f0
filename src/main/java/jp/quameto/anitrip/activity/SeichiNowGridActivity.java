/*
 * Shows a SeichiNowGridFragment in a one-page ViewPager and passes it the launching intent's
 * extras as arguments. onCreate captures the extras before building the pager, because the adapter
 * reads them when it first creates the page. Tapping the action bar scrolls the page to the top.
 * Returning from the screen that MyActionListFragment's request code starts can refresh the page.
 * Leaving through back or up reports the fragment's isHot state to the caller.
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

import app.util.ToastUtils;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.SeichiNowGridFragment;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public class SeichiNowGridActivity extends BaseActivity implements Invalidatable{
    private SeichiNowGridPagerAdapter pagerAdapter;
    private ViewPager viewPager = null;
    /**
     * Captured in onCreate and handed to the page fragment as its arguments; it may be null when
     * the intent has no extras.
     */
    private Bundle extras;

    /**
     * Non-static so that getItem can read the activity's extras field.
     */
    private class SeichiNowGridPagerAdapter extends FragmentPagerAdapter{

        private SeichiNowGridFragment fragment = null;

        public SeichiNowGridPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount(){
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if(fragment == null){
                fragment = new SeichiNowGridFragment();
                fragment.setArguments(extras);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The single page is kept alive.
        }
    }

    @Nullable
    private ViewGroup findActionBarView() {
        Window window = getWindow();
        if (window == null) return null;
        View decor = window.getDecorView();
        ViewGroup bar = (ViewGroup)decor.findViewById(getResources().getIdentifier("action_bar", "id", "android"));
        // Falls back to the support library's action_bar id when the platform id finds nothing; a
        // null result means no click handler is installed.
        return bar != null ? bar : (ViewGroup)decor.findViewById(androidx.appcompat.R.id.action_bar);
    }

    @Nullable
    private SeichiNowGridFragment findFragmentAt(int index){
        if(viewPager == null || pagerAdapter == null){
            return null;
        }
        // Rebuilds the FragmentPagerAdapter page tag, android:switcher:<pager id>:<item id>, where
        // the default item id equals the position.
        String tag = "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(index);
        FragmentManager fm = getSupportFragmentManager();
        return (SeichiNowGridFragment)fm.findFragmentByTag(tag);
    }

    private void setupViewPager(){
        pagerAdapter = new SeichiNowGridPagerAdapter(getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.pagerFragment);
        viewPager =pager;
        pager.setAdapter(pagerAdapter);
    }

    private void onActionBarClick(View view){
        CheckInFragment f = findFragmentAt(0);
        if(f != null){
            f.scrollToTop();
        }
    }

    @Override
    public void invalidate(){
        if(pagerAdapter == null){
            return;
        }

        // Pages not yet attached are skipped because findFragmentAt returns null for them.
        for(int i = 0, n = pagerAdapter.getCount(); i < n; ++i){
            SeichiNowGridFragment f = findFragmentAt(i);
            if(f != null){
                f.invalidate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null){
            // Only the low 16 bits are compared, so a code that the support fragment machinery has
            // widened with extra upper bits still matches.
            int rc = requestCode & 0xffff;
            // The page is refreshed only for this request code and only when the result sets
            // INVALIDATE_FLAG to true.
            if(rc == MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW){
                boolean invalidate = data.getBooleanExtra("INVALIDATE_FLAG", false);
                SeichiNowGridFragment f = findFragmentAt(0);
                if(invalidate && f != null){
                    f.invalidate();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        SeichiNowGridFragment f = findFragmentAt(0);
        if(f != null){
            Intent intent = new Intent();
            // The caller receives the fragment's isHot value under IS_HOT along with RESULT_OK;
            // without the fragment nothing is returned and the activity stays open.
            intent.putExtra("IS_HOT", f.isHot());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Up is routed through onBackPressed so it returns the same IS_HOT result as the back
            // key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent == null){
            // Without an intent there are no extras for the fragment, so the activity finishes and
            // shows a short error toast instead of building the pager.
            finish();
            ToastUtils.showShortToast(this,"Error: intent is null.");
            return;
        }
        extras = intent.getExtras();
        // Must follow the extras assignment, because the adapter copies extras into the fragment's
        // arguments when it first creates the page.
        setupViewPager();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        ViewGroup actionBarView = findActionBarView();
        if(actionBarView != null){
            actionBarView.setClickable(true);
            actionBarView.setOnClickListener((v) -> onActionBarClick(v));
        }
    }
}

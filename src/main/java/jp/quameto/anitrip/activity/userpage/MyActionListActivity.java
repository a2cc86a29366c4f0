/*
 * Hosts a MyActionListFragment in a single-page ViewPager and tells the caller whether the
 * fragment's data was invalidated. onCreate reads user_id, action_type and actionbar_label from
 * the launching intent and uses the label as the title when it is non-empty. The pager adapter
 * then hands the two numbers to the fragment as arguments. On Back or Up, the fragment's
 * isDataInvalidated decides whether RESULT_OK is set.
 */
package jp.quameto.anitrip.activity.userpage;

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
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public class MyActionListActivity extends BaseActivity {
    private MyActionListFragment actionListFragment = null;
    private Integer userId = null;
    private Integer actionType = null;

    private void setupViewPager() {
        MyActionListPagerAdapter adapter = new MyActionListPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager)findViewById(R.id.pagerFragment);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // actionListFragment is non-null here because onCreate builds the adapter, and
        // instantiateItem keeps it pointing at the fragment actually shown.
        if (actionListFragment.isDataInvalidated()) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which the adapter treats as absent.
        userId = getIntent().getIntExtra("user_id", 0);
        actionType = getIntent().getIntExtra("action_type", 0);
        String label = getIntent().getStringExtra("actionbar_label");
        if (label != null && !label.isEmpty()) {
            setTitle(label);
        }
        setupViewPager();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyActionListPagerAdapter extends FragmentPagerAdapter {

        public MyActionListPagerAdapter(FragmentManager fm) {
            super(fm);
            actionListFragment = new MyActionListFragment();
            Bundle params = new Bundle();
            // 0 means unset: an intent without user_id yields 0, and the fragment then gets no
            // user_id argument at all rather than a 0.
            if (userId != 0) {
                params.putInt("user_id", userId);
            }
            if (actionType != 0) {
                params.putInt("action_type", actionType);
            }
            actionListFragment.setArguments(params);
        }

        @Override
        public Fragment getItem(int position) {
            return actionListFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager reuses the fragment that the FragmentManager restored
            // instead of calling getItem, so the field is reassigned to that instance for
            // onBackPressed to query.
            Object item = super.instantiateItem(container, position);
            actionListFragment = (MyActionListFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}
    }
}

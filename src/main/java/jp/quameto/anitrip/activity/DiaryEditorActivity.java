package jp.quameto.anitrip.activity;

import android.app.Activity;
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
import jp.quameto.anitrip.fragment.BaseActionPostFragment;
import jp.quameto.anitrip.fragment.DiaryPostFragment;

/**
 * Hosts a one-page pager holding a DiaryPostFragment built from the launch extras (action_array).
 * When the diary is posted it returns the new action id to the caller.
 */
public class DiaryEditorActivity extends BaseActivity implements BaseActionPostFragment.IActionPostCompletionListener {
    public class DiaryEditorPagerAdapter extends FragmentPagerAdapter {
        private Fragment fragment = null;

        public DiaryEditorPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            fragment = new DiaryPostFragment();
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

    private void setupPager() {
        DiaryEditorPagerAdapter pagerAdapter = new DiaryEditorPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Callers read the action id from the "key_action_id" extra.
     */
    @Override
    public void onPostCompleted(int actionId) {
        Intent intent = new Intent();
        intent.putExtra("key_action_id", actionId);
        setResult(Activity.RESULT_OK, intent);
        finish();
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

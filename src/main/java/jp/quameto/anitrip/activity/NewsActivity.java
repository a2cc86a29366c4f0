/*
 * Shows a single NewsFragment in a one-page ViewPager with an Up button and adds a read-all action
 * to the menu. The adapter creates the fragment when it is constructed and stores it in the
 * activity. The read-all click instead finds the fragment by the pager's tag, so it reaches
 * whichever instance the fragment manager has attached.
 */
package jp.quameto.anitrip.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.fragment.NewsFragment;

public class NewsActivity extends BaseActivity {
    public class NewsPagerAdapter extends FragmentPagerAdapter {
        public NewsPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            // Each new adapter replaces newsFragment with a fresh instance, and setupPager builds
            // one adapter per onCreate.
            newsFragment = new NewsFragment();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return newsFragment;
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

    private NewsFragment newsFragment = null;

    private void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(fragmentManager);
        ViewPager viewPager = findViewById(R.id.pagerFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    private void onReadAllClick(View v) {
        // The pager's id is R.id.pagerFragment and page 0's item id is 0, which matches the tag
        // FragmentPagerAdapter gives its fragment.
        String tag = "android:switcher:" + R.id.pagerFragment + ":" + 0;
        NewsFragment fragment = (NewsFragment)getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.markAllRead();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_newslist, menu);
        MenuItem readItem = menu.findItem(R.id.action_read);
        // The button sits inside the menu item's action view, so its click is wired directly.
        // getActionView is used unchecked, so menu_newslist must give action_read an action view.
        Button readButton = readItem.getActionView().findViewById(R.id.readAllNewsButton);
        if (readButton != null) {
            readButton.setOnClickListener((v)->{
                onReadAllClick(v);
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

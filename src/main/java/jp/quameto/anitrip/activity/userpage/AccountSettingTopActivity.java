/*
 * Hosts the account settings screen as a single-page ViewPager that shows an
 * AccountSettingTopFragment, and reports back to the caller whether a data restore succeeded.
 * restoreData starts a fetch through the base class with restoreCallback. A success sets
 * dataRestored and shows a completion dialog, and an error shows a network error dialog. The flag
 * is kept across recreation in the saved-instance bundle, and when the user leaves by Back or Up
 * it becomes result code 5.
 */
package jp.quameto.anitrip.activity.userpage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.alert.AlertDialog2;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.ItemFetchBaseActivity;
import jp.quameto.anitrip.fragment.userpage.AccountSettingTopFragment;

public class AccountSettingTopActivity extends ItemFetchBaseActivity {
    private Fragment fragment = null;
    private static final String STATE_DATA_RESTORED = "dataRestored";
    /**
     * Set to true only by restoreCallback's success, or read back from saved state in onCreate.
     */
    private boolean dataRestored = false;

    private void setupViewPager() {
        AccountSettingPagerAdapter adapter = new AccountSettingPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager)findViewById(R.id.pagerFragment);
        viewPager.setAdapter(adapter);
    }

    /**
     * One callback serves every restoreData call, and onError leaves dataRestored as it was, so a
     * failed retry after an earlier success still returns code 5.
     */
    private final FetchCallback restoreCallback = new FetchCallback() {
        @Override
        public void onSuccess() {
            dataRestored = true;
            new AlertDialog2.AlertDialogBuilder(AccountSettingTopActivity.this)
                    .setTitle(R.string.dialog_accountsetting_message_restore_finish)
                    .setPositiveButton(android.R.string.yes, null)
                    .create()
                    .show();
        }

        @Override
        public void onError(@NonNull Exception e) {
            new AlertDialog2.AlertDialogBuilder(AccountSettingTopActivity.this)
                    .setTitle(R.string.dialog_network_error_title)
                    .setMessage(R.string.message_ar_save_error)
                    .setPositiveButton(R.string.button_common_close, null)
                    .create()
                    .show();
        }

        @Override
        public void onCancelled() {

        }
    };

    public void restoreData() {
        // Passes null as the first argument to the base class's startFetch, and the outcome
        // arrives through restoreCallback.
        startFetch(null, restoreCallback);
    }

    @Override
    public void onBackPressed() {
        if (dataRestored) {
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller won't receive it; without a successful restore no result is set here.
            setResult(5);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the flag back means a restore done before recreation, such as a rotation, still
        // yields code 5; a missing key defaults to false.
        if (savedInstanceState != null) {
            dataRestored = savedInstanceState.getBoolean(STATE_DATA_RESTORED, false);
        }
        setupViewPager();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DATA_RESTORED, dataRestored);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it sets the same result as the Back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class AccountSettingPagerAdapter extends FragmentPagerAdapter {

        public AccountSettingPagerAdapter(FragmentManager fm) {
            super(fm);
            fragment =  new AccountSettingTopFragment();
        }

        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}
    }
}

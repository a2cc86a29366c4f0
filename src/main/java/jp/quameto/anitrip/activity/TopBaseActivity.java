/*
 * Base class for paged top screens. A subclass supplies pagerAdapter, getFragmentAt and
 * refreshIfStale. Each resume calls refreshIfStale. Successful results from the viewer screens
 * invalidate the pages when they carry INVALIDATE_FLAG, and results for 41258 or 41259 pass their
 * IS_HOT flag to every TopBaseFragment page.
 */
package jp.quameto.anitrip.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;

import app.permission.TopBaseFragment;

import jp.quameto.anitrip.fragment.BaseFragment;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public abstract class TopBaseActivity extends BaseToolBoxActivity {
    /**
     * Null until the subclass builds its pager. Code here checks for null and skips its work in
     * that case.
     */
    protected FragmentPagerAdapter pagerAdapter = null;

    protected abstract BaseFragment getFragmentAt(int pos);

    protected abstract void refreshIfStale();

    private void applyHotFilter(int requestCode, boolean isHot) {
        if (pagerAdapter == null) {
            return;
        }
        // Pages that have not been created yet return null and are skipped. Note that the request
        // code passed on is the unmasked one.
        for (int i = 0, count = pagerAdapter.getCount(); i < count; ++i) {
            final BaseFragment fragment = getFragmentAt(i);
            if (fragment == null || !(fragment instanceof TopBaseFragment)) {
                continue;
            }
            ((TopBaseFragment) fragment).setGroupHot(requestCode, isHot);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // When a fragment starts an activity for a result, the fragment index is put in the upper
        // bits, so only the low 16 bits hold the code that was requested.
        switch (requestCode & 0xFFFF) {
            case MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW:
            case MyActionListFragment.REQUEST_CODE_VIEW_DIARY:
                if (data.getBooleanExtra("INVALIDATE_FLAG", false)) {
                    invalidate();
                }
                break;
            case 41258:
            case 41259:
                // HOTを合わせる
                applyHotFilter(requestCode, data.getBooleanExtra("IS_HOT", false));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshIfStale();
    }
}

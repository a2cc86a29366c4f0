package jp.quameto.anitrip.activity;

import jp.quameto.anitrip.fragment.DiaryListFragment;
import jp.quameto.anitrip.fragment.PagedListFragment;

/**
 * Only chooses the fragment, and ListBaseActivity hosts it.
 */
public class DiaryListActivity extends ListBaseActivity {

    @Override
    protected PagedListFragment createFragment() {
        return new DiaryListFragment();
    }
}

/*
 * Lists topics by giving the ListBaseActivity screen a TopicListFragment.
 */
package jp.quameto.anitrip.activity;

import jp.quameto.anitrip.fragment.PagedListFragment;
import jp.quameto.anitrip.fragment.TopicListFragment;

public class TopicListActivity extends ListBaseActivity {

    @Override
    protected PagedListFragment createFragment() {
        return new TopicListFragment();
    }
}

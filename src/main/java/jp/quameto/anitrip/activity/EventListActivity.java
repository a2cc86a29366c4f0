/*
 * Overrides createFragment so ListBaseActivity gets a new EventListFragment as its paged list
 * fragment.
 */
package jp.quameto.anitrip.activity;

import jp.quameto.anitrip.fragment.EventListFragment;
import jp.quameto.anitrip.fragment.PagedListFragment;

public class EventListActivity extends ListBaseActivity {

    @Override
    protected PagedListFragment createFragment() {
        return new EventListFragment();
    }
}

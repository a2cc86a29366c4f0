/*
 * Base for lists paged 60 items at a time, with a pager view above and below the list and optional
 * recent/pickup tabs. A page change is a two-step handshake: requestPage records a pending offset
 * and tab, a subclass loads that page, and onPageLoaded commits the pending values and refreshes
 * both pagers. If a load fails, the committed values stay, and showLoadError re-checks the tab
 * that matches the list still shown. The arguments TAG_ID, IS_HOT and ENABLE_TAB_LAYOUT are read
 * when the view is created. Subclasses supply the layout, the item count and the actual loading.
 */
package jp.quameto.anitrip.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.alert.AlertDialog2;
import app.ui.CheckInFragment;
import app.ui.Invalidatable;
import app.util.RangeFormatter;
import app.util.ToastUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import jp.quameto.anitrip.R;

public abstract class PagedListFragment extends BaseFragment implements Invalidatable, CheckInFragment {

    private Unbinder unbinder;
    /**
     * Offset of the page currently shown; only onPageLoaded changes it.
     */
    private int currentOffset;
    protected int tagId;
    protected View tabLayout = null;
    private RadioButton recentRadioButton = null;
    private RadioButton pickupRadioButton = null;
    protected View topPager = null;
    protected View bottomPager = null;
    /**
     * isHot is the tab of the list on screen, and pendingHot is the tab of the page requested but
     * not yet loaded.
     */
    private boolean isHot, pendingHot;
    private final View.OnClickListener pagerClickListener;
    private final CompoundButton.OnCheckedChangeListener tabCheckListener;
    private int pendingOffset;
    private ListView listView;

    public PagedListFragment() {
        this.pagerClickListener = view -> PagedListFragment.this.onPagerClick(view);
        this.tabCheckListener = PagedListFragment.this::onTabChecked;
    }

    private void onPagerClick(View view) {
        switch (view.getId()) {
            case R.id.nextPageLinearLayout:
                goNextPage();
                break;
            case R.id.prevPageLinearLayout:
                goPrevPage();
                break;
        }
    }

    /**
     * The button being unchecked also reports a change; only the newly checked one acts, so one
     * tab switch asks for one page, always at offset 0.
     */
    private void onTabChecked(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.recentRadioButton:
                requestPage(0, false);
                break;
            case R.id.pickupRadioButton:
                requestPage(0, true);
                break;
        }
    }

    /**
     * Prev is hidden on the first page, and next is hidden unless the page came back full with
     * exactly 60 items. For example, offset 60 with count 12 shows prev only, and offset 0 with
     * count 60 shows next only.
     */
    private void updatePager(int offset, int count) {
        int prevStatus = View.VISIBLE;
        if (offset == 0) {
            prevStatus = View.INVISIBLE;
        }

        topPager.findViewById(R.id.prevPageLinearLayout).setVisibility(prevStatus);
        bottomPager.findViewById(R.id.prevPageLinearLayout).setVisibility(prevStatus);
        int nextStatus = View.VISIBLE;
        if (count != 60) {
            nextStatus = View.INVISIBLE;
        }

        topPager.findViewById(R.id.nextPageLinearLayout).setVisibility(nextStatus);
        bottomPager.findViewById(R.id.nextPageLinearLayout).setVisibility(nextStatus);

        TextView topText = (TextView) topPager.findViewById(R.id.currentPageTextView);
        TextView bottomText = (TextView) bottomPager.findViewById(R.id.currentPageTextView);

        final Resources resources = getResources();

        CharSequence text = RangeFormatter.formatRange(offset, count, R.string.list_count, resources);

        topText.setText(text);
        bottomText.setText(text);
    }

    private void bindPagerClicks(View view) {
        view.findViewById(R.id.prevPageLinearLayout).setOnClickListener(pagerClickListener);
        view.findViewById(R.id.nextPageLinearLayout).setOnClickListener(pagerClickListener);
    }

    private void bindTabListeners() {
        recentRadioButton.setOnCheckedChangeListener(tabCheckListener);
        pickupRadioButton.setOnCheckedChangeListener(tabCheckListener);
    }

    public void reloadData(boolean flush) {
        // With flush, a page past the first that holds a single item steps back one page, so
        // offset 120 with one item requests 60; in every other case the current page and tab are
        // requested again.
        if (flush && getItemCount() == 1 && currentOffset != 0) {
            goPrevPage();
        } else {
            requestPage(currentOffset, isHot);
        }
    }

    public boolean isHot() {
        return isHot;
    }

    protected void requestOffset(int offset) {
        this.pendingOffset = offset;
    }

    /**
     * Only records the request; subclasses override this or requestOffset to start the actual
     * load.
     */
    protected void requestPage(int offset, boolean isHot) {
        this.pendingOffset = offset;
        this.pendingHot = isHot;
    }

    protected void goNextPage() {
        // A sum that wraps past Integer.MAX_VALUE turns negative, and no request is made for it.
        int target = currentOffset + 60;
        if (target >= 0) {
            requestPage(target, isHot);
        }
    }

    protected void goPrevPage() {
        int offset = currentOffset - 60;
        // On the first page the result is negative, so nothing is requested.
        if (offset >= 0) {
            requestPage(offset, isHot);
        }
    }

    protected void showLoadError() {
        ToastUtils.showShortToast(getActivity(), getString(R.string.toast_common_list_error));

        // Restore the tab that matches the list currently shown
        if (isHot != pendingHot) {
            RadioButton listButton = null;
            if (!isHot) {
                listButton = recentRadioButton;
            } else {
                listButton = pickupRadioButton;
            }
            // Checking the button fires onTabChecked, which requests offset 0 of the list that is
            // still shown.
            listButton.setChecked(true);
        }

    }

    protected abstract int getLayoutId();

    protected abstract int getItemCount();

    protected AlertDialog2 buildErrorDialog() {
        return createHelper(this);
    }

    /**
     * The pending request is committed only once a page has arrived, so a failed load leaves
     * currentOffset and isHot unchanged.
     */
    protected void onPageLoaded(int count) {
        isHot = pendingHot;
        currentOffset = pendingOffset;
        updatePager(currentOffset, count);
    }

    @Override
    public void invalidate() {
        reloadData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        topPager = inflater.inflate(R.layout.listheader_common_pager, null);
        bottomPager = inflater.inflate(R.layout.listheader_common_pager, null);
        bindPagerClicks(topPager);
        bindPagerClicks(bottomPager);
        // Offset 0 with count 0 hides both prev and next until the first page loads.
        updatePager(0, 0);
        Bundle args = getArguments();
        if (args != null) {
            this.tagId = args.getInt("TAG_ID", 0);
            isHot = args.getBoolean("IS_HOT", false);
            // pendingHot starts equal to isHot, so showLoadError sees no pending tab switch.
            pendingHot = isHot;
            if (args.getBoolean("ENABLE_TAB_LAYOUT", false)) {
                tabLayout = inflater.inflate(R.layout.listheader_tab_hot_recent_button, null);
                recentRadioButton = (RadioButton) tabLayout.findViewById(R.id.recentRadioButton);
                pickupRadioButton = (RadioButton) tabLayout.findViewById(R.id.pickupRadioButton);

                // The initial check happens before bindTabListeners, so it does not trigger a page
                // request.
                if (isHot) {
                    pickupRadioButton.setChecked(true);
                } else {
                    recentRadioButton.setChecked(true);
                }
                bindTabListeners();
            }
        }

        // Stays null when the layout has no listView, and scrollToTop allows for that.
        this.listView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            this.listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        // unbinder is set in onCreateView, so this relies on that method having run.
        this.unbinder.unbind();
        super.onDestroyView();
    }
}

/*
 * Shows shared diary entries in a three-column grid, paging through the "sharedaction" endpoint
 * 120 items at a time, by recency or as hot pickups, optionally filtered to one tag. loadPage
 * sends a request and detaches the scroll listener. The fragment itself is the loader callback:
 * onSuccess appends items, commits the requested mode and re-attaches the listener, so scrolling
 * near the end calls loadMore for the next page. The optional recent and pickup tabs switch mode
 * by reloading from offset 0; if that first page fails, onLoadError re-checks the tab of the mode
 * still shown.
 */
package jp.quameto.anitrip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;
import adapter.ActionGridAdapter;

import app.ui.CheckInFragment;
import app.ui.Invalidatable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.util.LanguageGroup;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.model.Diary;

import app.user.AnalyticsEvents;

import factory.LoaderFactory;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.SeichiNowViewerActivity;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;
import jp.quameto.anitrip.widget.GridSpacingDecoration;
import jp.quameto.anitrip.widget.PreLoadGridLayoutManager;

import org.json.JSONObject;

/**
 * 聖地巡礼グリッド.
 */
public class SeichiNowGridFragment extends BaseFragment implements Invalidatable, CheckInFragment,
        LoaderHelper.LoaderCallback {
    /**
     * Argument keys read in onCreateView: whether to show the tabs, the starting mode and a tag id
     * filter.
     */
    private static final String ENABLE_TAB_LAYOUT = "ENABLE_TAB_LAYOUT";
    private static final String IS_HOT = "IS_HOT";
    private static final String TAG_ID = "TAG_ID";

    /**
     * Its listener is this fragment, held weakly; its requests are cancelled in onDestroyView.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    @BindView(R.id.recyclerGridView) RecyclerView mRecyclerGridView;

    @BindView(R.id.listHeaderTabLayout) View mTabLayout;
    /**
     * Both stay null unless the ENABLE_TAB_LAYOUT argument is true.
     */
    private RadioButton recentRadio = null;
    private RadioButton pickupRadio = null;

    private PreLoadGridLayoutManager layoutManager;
    private ActionGridAdapter gridAdapter;
    private Unbinder unbinder;

    /**
     * Start index of the most recently requested page, stepped back when a next page fails;
     * loadMore adds 120 to it.
     */
    private int offset;
    /**
     * Mode of the items now shown, changed only by commitHot after a page succeeds; a failed tab
     * switch returns to it.
     */
    private boolean hotMode;
    /**
     * Mode of the page last requested; loadMore keeps using it, so following pages stay in the
     * same mode.
     */
    private boolean pendingHot;
    /**
     * 0 means no filter, and loadPage then adds no Tag_id parameter.
     */
    private int tagId;

    private final CompoundButton.OnCheckedChangeListener checkListener = this::onTabChecked;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int total = layoutManager.getItemCount();
            int visible = layoutManager.findFirstVisibleItemPosition();

            // Fires once the view reaches nine items before the end. Example: 120 items, first visible
            // 99, 12 children gives 111 = 120 - 9. The listener is detached while a request is
            // running, so this cannot fire twice for one page.
            if (visible + layoutManager.getChildCount() >= Math.max(0, total - 9)) {
                loadMore();
            }
        }
    };

    private final BaseListAdapter.OnItemClickListener itemClickListener = new BaseListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Diary diary = (Diary) gridAdapter.getItem(position);
            // 詳細画面に遷移
            if (diary != null) {
                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), SeichiNowViewerActivity.class.getName());

                // A null or 0 id is not passed, so the viewer then gets no ACTION_ID extra.
                if (diary.getId() != null && !diary.getId().equals(0)) {
                    intent.putExtra("ACTION_ID", diary.getId());
                }
                // Started from the activity, so the result goes to the activity's onActivityResult
                // rather than this fragment's.
                getActivity().startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW);

                boolean isHot = isHot();
                // The two flags are the committed mode and its negation, so pickup and recent are
                // reported as opposites.
                AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.SeichinowList, isHot, !isHot, false).send();
            }
        }
    };

    /**
     * Called after the initial setChecked in onCreateView, so that check does not start a load of
     * its own; invalidate makes the first request.
     */
    private void bindTabListeners() {
        recentRadio.setOnCheckedChangeListener(checkListener);
        pickupRadio.setOnCheckedChangeListener(checkListener);
    }

    private void loadMore() {
        // Example: with offset 120 in recent mode, this requests offset 240 with limit 120 and hot
        // off.
        loadPage(offset + 120, pendingHot);
        AnalyticsEvents.fetchNext(AnalyticsEvents.EventSource.SeichinowList, pendingHot, !pendingHot).send();
    }

    private void onTabChecked(CompoundButton button, boolean checked) {
        // A tab switch fires this for both the unchecked and the checked button; only the newly
        // checked one loads.
        if (!checked) {
            return;
        }

        int id = button.getId();
        if (id == R.id.recentRadioButton) {
            loadPage(0, false);
        } else if (id == R.id.pickupRadioButton) {
            loadPage(0, true);
        }
    }

    private void loadPage(int from, boolean hot) {
        // Recorded before the range check, so a negative start still overwrites offset and
        // pendingHot.
        offset = from;
        pendingHot = hot;

        if (from < 0) {
            return;
        }

        // 初回ロード時
        if (from == 0) {
            // A first page drops the old items before the request, so the grid stays empty until
            // some load succeeds.
            gridAdapter.clearItems();
            gridAdapter.notifyDataSetChanged();
            mRecyclerGridView.removeAllViewsInLayout();
            mRecyclerGridView.setScrollY(0);
        }

        // API用のパラメータを作成
        String query = "type=2&offset=" + from + "&limit=120"
                + "&lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
        if (hot) {
            // Hot mode adds the isHot flag and sorts by the hot key in descending order.
            query += "&isHot=1&orders[key]=hot&orders[sort]=DESC";
        }
        if (tagId != 0) {
            query += "&Tag_id=" + tagId;
        }

        apiClient.get("sharedaction", query);
        // Re-attached in onSuccess or onError.
        mRecyclerGridView.removeOnScrollListener(scrollListener);
    }

    private void onLoadError() {
        // ロードエラー
        if (offset == 0) {
            // Only a failed first page is reported; a failed later page stays silent and can be
            // retried by scrolling.
            ToastUtils.showShortToast(getActivity(), getString(R.string.toast_common_list_error));

            // 前回状態に戻す
            if (hotMode != pendingHot) {
                // Checking the previous tab fires onTabChecked, which reloads page 0 in the
                // committed mode. Example: recent is shown, pickup fails, recent is checked again
                // and reloads.
                RadioButton button = hotMode ? pickupRadio : recentRadio;
                button.setChecked(true);
            }
        }
    }

    private void commitHot() {
        // Called only after a page loads, so hotMode never reflects a request that failed.
        hotMode = pendingHot;
    }

    public boolean isHot() {
        return hotMode;
    }

    @Override
    public void onError(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
        createHelper(this);
        // Re-attaching lets the next scroll retry the failed page. It comes before onLoadError,
        // whose reload of the previous tab detaches it again until that page arrives.
        mRecyclerGridView.addOnScrollListener(scrollListener);
        onLoadError();
        // Example: the page at 240 fails, offset falls to 120, and the next loadMore asks for 240
        // again; a failed page at 0 keeps offset at 0.
        if (offset > 0) {
            // Step back so that loadMore requests the failed page again.
            offset -= 120;
        }
    }

    @Override
    public void onSuccess(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }

        ArrayList<Diary> list = Diary.parseList(json.optJSONArray("data"));
        // A missing or unreadable data array is handled as a load error.
        if (list == null) {
            onLoadError();
        } else {
            // Appended: page 0 was already cleared in loadPage, and later pages extend the grid.
            gridAdapter.addItems(list);
            gridAdapter.notifyDataSetChanged();

            commitHot();
            mRecyclerGridView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void scrollToTop() {
        mRecyclerGridView.smoothScrollToPosition(0);
    }

    /**
     * Reloads from 0 in hotMode, not pendingHot, so an unfinished mode switch is abandoned.
     */
    @Override
    public void invalidate() {
        // 先頭から読み込み直す
        loadPage(0, hotMode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_seichi_now_grid, container, false);
        unbinder = ButterKnife.bind(this, root);

        // Without arguments the tag filter stays 0, the mode is recent and no tabs are wired.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagId = bundle.getInt(TAG_ID, 0);
            hotMode = bundle.getBoolean(IS_HOT, false);

            if (bundle.getBoolean(ENABLE_TAB_LAYOUT, false)) {
                recentRadio = (RadioButton) mTabLayout.findViewById(R.id.recentRadioButton);
                pickupRadio = (RadioButton) mTabLayout.findViewById(R.id.pickupRadioButton);
                if (hotMode) {
                    pickupRadio.setChecked(true);
                } else {
                    recentRadio.setChecked(true);
                }

                bindTabListeners();
            }
        }

        // Held weakly, so pending requests do not keep this fragment alive.
        apiClient.setWeakListener(new WeakReference<>(this));
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "SeichiNowGridFragment"));

        mRecyclerGridView.setHasFixedSize(true);
        layoutManager = new PreLoadGridLayoutManager(getContext(), 3);
        mRecyclerGridView.setLayoutManager(layoutManager);

        mRecyclerGridView.setItemViewCacheSize(2);

        GridSpacingDecoration decoration = new GridSpacingDecoration(
                (int) getResources().getDimension(R.dimen.top_group_grid_horizontal_spacing),
                (int) getResources().getDimension(R.dimen.top_group_grid_vertical_spacing));
        mRecyclerGridView.addItemDecoration(decoration);

        gridAdapter = new ActionGridAdapter(getActivity(), itemClickListener, true);
        mRecyclerGridView.setAdapter(gridAdapter);
        // Must come after the adapter is set, since loadPage with offset 0 clears gridAdapter.
        invalidate();

        return root;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        // Requests still running are cancelled when the view goes away.
        apiClient.cancelAll();
        super.onDestroyView();
    }
}

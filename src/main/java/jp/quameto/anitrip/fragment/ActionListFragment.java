/*
 * Shows one user's posted actions as a paged list fetched from the "action" endpoint, up to 80
 * items per request. onCreateView reads the user id and action type from the arguments, builds
 * either a three-column photo grid (type 2) or a single-column diary list, then calls invalidate
 * to load the first page. loadActions sends a request and detaches the scroll listener; onSuccess
 * appends the page and reattaches it, and onScrolled asks for the next page once the last item is
 * fully visible. Tapping an item opens a viewer activity, whose result can trigger a reload from
 * offset 0.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ActionGridAdapter;
import adapter.BaseListAdapter;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.Diary;

import app.ui.CheckInFragment;
import app.ui.Invalidatable;

import app.user.AnalyticsEvents;

import app.util.LanguageGroup;
import app.util.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;

import factory.LoaderFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.DiaryViewerActivity;
import jp.quameto.anitrip.activity.SeichiNowViewerActivity;
import jp.quameto.anitrip.adapter.DiaryListAdapter;
import jp.quameto.anitrip.widget.GridSpacingDecoration;

import org.json.JSONObject;

public class ActionListFragment extends BaseFragment implements CheckInFragment, Invalidatable, LoaderHelper.LoaderCallback {

    /**
     * Both are assigned by setupGridList or setupDiaryList in onCreateView, which must run before
     * any load or scroll event reads them.
     */
    private GridLayoutManager layoutManager;
    private BaseListAdapter adapter;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyTextView)
    TextView mEmptyTextView;

    @BindView(R.id.emptyLinearLayout)
    LinearLayout mEmptyLinearLayout;

    private Unbinder unbinder;

    /**
     * One loader is reused for every page; its replies arrive in this fragment's onSuccess or
     * onError.
     */
    private final LoaderHelper apiRequest = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private Integer userId = null;
    private Integer actionType;
    /**
     * Offset of the last page requested; loadNextPage adds 80 to it.
     */
    private int offset = 0;

    /**
     * onCreateView reads these keys back; a missing user id or action type comes back as 0 and is
     * only logged.
     */
    public static ActionListFragment newInstance(int userId, int actionType, @NonNull String actionbarLabel) {
        ActionListFragment fragment = new ActionListFragment();

        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        args.putInt("action_type", actionType);
        args.putString("actionbar_label", actionbarLabel);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Paging is driven by this listener. loadActions detaches it and onSuccess or onError
     * reattaches it, so scrolling cannot request a second page before the first has arrived.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Runs on every scroll step, not once per page: with 80 items loaded, position 79 must
            // be fully visible before the next page is requested.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {

                // 末尾まで表示され、件数が60件を超える場合は次ページを読み込む
                if (adapter.getItemCount() > 60) loadNextPage();
            }
        }
    };

    /**
     * Offset 0 clears the adapter and the view before requesting, so a reload replaces the list,
     * while a larger offset appends. A negative offset is stored but sends nothing.
     */
    private void loadActions(int offset, Integer currentUserId) {
        this.offset = offset;
        if (offset < 0) return;
        if (offset == 0) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            mRecyclerView.removeAllViewsInLayout();
            mRecyclerView.setScrollY(0);
        }

        // Asks for at most 80 items from offset, filtered by action type and the device's language
        // group.
        final String queryString = "User_id=" + currentUserId + "&type=" + actionType +
                "&offset=" + offset + "&limit=" + 80 + "&shared=1" +
                "&lng_type=" + (int) LanguageGroup.getLocaleGroup();

        apiRequest.get("action", queryString);

        // 読み込み中はスクロールリスナーを外す
        mRecyclerView.removeOnScrollListener(scrollListener);

    }

    /**
     * Bit 4 of the action type picks the viewer: set opens the diary viewer with request code
     * 0xa124, clear opens the seichi-now viewer with 0xa123, and onActivityResult matches both
     * codes. The id extra is left out when the id is null or 0.
     */
    private final BaseListAdapter.OnItemClickListener itemClickListener = (view, position) -> {
        final Diary action = (Diary) adapter.getItem(position);
        if (action == null) return;

        if ((action.getType() & 4) != 0) {
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), DiaryViewerActivity.class.getName());
            if (action.getId() != null && !action.getId().equals(0))
                intent.putExtra("ACTION_ID", action.getId());
            startActivityForResult(intent, 0xa124);


            AnalyticsEvents.tapDiary(AnalyticsEvents.EventSource.UserPage, false, false).send();
        } else {
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), SeichiNowViewerActivity.class.getName());
            if (action.getId() != null && !action.getId().equals(0))
                intent.putExtra("ACTION_ID", action.getId());
            startActivityForResult(intent, 0xa123);

            AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.UserPage, false, false, false).send();
        }
    };

    /**
     * Single-column layout with the diary adapter; the item click listener is shared with the grid
     * variant.
     */
    private void setupDiaryList() {
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), 1);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new DiaryListAdapter(getActivity(), itemClickListener, false);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Three columns, with spacing taken from dimension resources.
     */
    private void setupGridList() {
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration =
                new GridSpacingDecoration(
                        (int) getResources().getDimension(R.dimen.top_group_grid_horizontal_spacing),
                        (int) getResources().getDimension(R.dimen.top_group_grid_vertical_spacing));
        mRecyclerView.addItemDecoration(itemDecoration);
        adapter = new ActionGridAdapter(getActivity(), itemClickListener, false);
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * After pages at offsets 0 and 80, this requests offset 160, and sends a fetch-next analytics
     * event.
     */
    private void loadNextPage() {
        loadActions(this.offset + 80, userId);
        AnalyticsEvents.fetchNext(AnalyticsEvents.EventSource.UserPage, false, false).send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View actionListView = inflater.inflate(R.layout.fragment_action_list, container, false);
        unbinder = ButterKnife.bind(this, actionListView);

        userId = getArguments().getInt("user_id", 0);
        if (userId == 0) {
            Logger.error("MyActionListFragment", "User Id is null");
        }
        actionType = getArguments().getInt("action_type", 0);
        if (actionType == 0) {
            Logger.error("MyActionListFragment", "Action Type is null");
        }

        // Action type 2 selects the photo wording here and the grid layout below.
        if (actionType == 2) {
            mEmptyTextView.setText(R.string.textview_no_photo);
        } else {
            mEmptyTextView.setText(R.string.textview_no_diary);
        }
        mEmptyLinearLayout.setVisibility(View.GONE);

        // The loader holds this fragment only through a weak reference, so a pending request does
        // not keep it alive; the guards in onSuccess and onError cover a reply that arrives after
        // the view is gone.
        apiRequest.setWeakListener(new WeakReference<>(this));
        apiRequest.setCallback(new ActivityLoaderHelper(getActivity(), "MyActionListFragment"));

        if (actionType == 2) {
            setupGridList();
        } else {
            setupDiaryList();
        }

        // Comes after the list setup because loadActions uses adapter and mRecyclerView.
        invalidate();

        return actionListView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, which is what the mRecyclerView null checks in
        // onSuccess and onError detect.
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onSuccess(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
        // 画面が消えた後にリクエストが帰ってくる場合がある
        // その場合は何もチェックしない
        if (getActivity() == null || mRecyclerView == null) return;

        // A null or empty result appends nothing and leaves the scroll listener detached, so no
        // further page is requested until the next load from offset 0.
        ArrayList<Diary> data = Diary.parseList(response.optJSONArray("data"));

        if (data != null && data.size() > 0) {
            adapter.addItems(data);

            adapter.notifyDataSetChanged();

            // リスナーを設定
            mRecyclerView.addOnScrollListener(scrollListener);
        }
        
        // つぶやきなし
        mEmptyLinearLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(@NonNull NetworkLoader helper, @Nullable Request<JSONObject> request, @NonNull Exception e) {
        // Same guard as onSuccess: a reply after onDestroyView finds mRecyclerView null and is
        // dropped.
        if (getActivity() == null || mRecyclerView == null) return;
        createHelper(this);

        // リスナーを設定
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void scrollToTop() {
        // Above 200 items the list jumps to the top instead of animating past every row.
        if ((adapter.getItemCount() > 200)) {
            mRecyclerView.scrollToPosition(0);
        } else {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void invalidate() {
        // Also called from onCreateView, so the first page and any later refresh both start at
        // offset 0.
        loadActions(0, userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;
        // Only the low 16 bits of the request code are compared, so bits set above them do not
        // stop a match. A viewer that returns OK with INVALIDATE_FLAG set reloads the whole list.
        switch (requestCode & 0x0000ffff) {
            case 0xa123:
            case 0xa124:
                if (data.getBooleanExtra("INVALIDATE_FLAG", false)) {
                    // 再読込
                    loadActions(0, userId);
                }
                break;
        }
    }
}

/*
 * Shows a monthly title ranking. One Calendar holds the selected month; that month's ranking is
 * requested and the response fills a list adapter or shows an empty view. onCreateView wires the
 * loader, clamps the month, builds the list and sends the first request. The month arrows shift
 * the Calendar, clamp it, relabel and request again. Every response goes through rankingCallback,
 * which uses the adapter and bound views, so requests are cancelled in onDestroyView before
 * unbinding.
 */
package jp.quameto.anitrip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.user.AnalyticsEvents;

import factory.LoaderFactory;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.Ranking;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.UserRankingActivity;
import jp.quameto.anitrip.adapter.TitleRankingAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleRankingFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.currentMonthTextView)
    TextView mCurrentMonthTextView;

    @BindView(R.id.rankingLinearLayout)
    LinearLayout mRankingLinearLayout;

    @BindView(R.id.rankingNoDataLinearLayout)
    LinearLayout mNoDataLinearLayout;

    @BindView(R.id.prevMonthLinerLayout)
    LinearLayout mPrevMonthLinerLayout;

    @BindView(R.id.nextMonthLinerLayout)
    LinearLayout mNextMonthLinerLayout;

    /**
     * Created in onCreateView before the first request, because both callback paths use it without
     * a null check.
     */
    private TitleRankingAdapter adapter;

    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    private final Calendar calendar = Calendar.getInstance();

    private Unbinder unbinder;

    /**
     * Receives every ranking response from the loader set up in onCreateView. Both paths touch
     * bound views, so it must not run after onDestroyView.
     */
    private final LoaderHelper.LoaderCallback rankingCallback = new LoaderHelper.LoaderCallback() {
        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
            // On failure the earlier rows are removed so they do not appear under the new month
            // label.
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            showRankingOrEmpty(false);
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject jsonObject) {
            ArrayList<Ranking> rankingList;
            try {
                rankingList = Ranking.parseList(jsonObject.getJSONArray("data"));
            } catch (JSONException e) {
                // A response without a "data" array is treated as no data and shows the empty view.
                rankingList = null;
            }

            // This early return leaves the adapter's earlier items in place, but hides them by
            // hiding the ranking layout.
            if (rankingList == null || rankingList.isEmpty()) {
                showRankingOrEmpty(false);
                return;
            }

            // The ranking layout is shown before filtering, so it stays visible even if the loop
            // below keeps no entries.
            showRankingOrEmpty(true);

            // 10位まで
            ArrayList<Ranking> rankings = new ArrayList<Ranking>();
            // Keeps at most ten rows in response order and skips entries with no title or no list
            // banner. Skipped entries do not count toward the ten: if entries 3 and 5 lack
            // banners, the kept rows are 1, 2, 4 and 6 to 12.
            for (Ranking ranking : rankingList) {
                if (rankings.size() >= 10)
                    break;
                if (ranking.getTitle() == null)
                    continue;
                if (ranking.getTitle().getTitleListBanner() == null)
                    continue;

                rankings.add(ranking);
            }

            adapter.clearItems();
            adapter.addItems(rankings);
            adapter.notifyDataSetChanged();
        }
    };

    private void updateMonthLabel() {
        mCurrentMonthTextView.setText(DateUtils.formatDate(calendar, "yyyy年M月"));

        // The next arrow is shown only when DateUtils.isBeforeMonth puts the selected month before
        // now, and the previous arrow only while DateUtils.isWithinRange accepts it. INVISIBLE
        // keeps the arrow's space in the layout, where GONE would remove it.
        mNextMonthLinerLayout.setVisibility(DateUtils.isBeforeMonth(calendar, Calendar.getInstance()) ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
        mPrevMonthLinerLayout.setVisibility(DateUtils.isWithinRange(getContext(), calendar) ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
    }

    private void fetchRanking() {
        // The month is sent as yyyy-MM, so a Calendar MONTH of 2 is sent as month 03.
        String requestData = "date=" + DateUtils.formatDate(calendar, "yyyy-MM");
        apiClient.get("meguripointtitleranking", requestData);
    }

    private void showRankingOrEmpty(boolean isRanking) {
        mRankingLinearLayout.setVisibility(isRanking ? LinearLayout.VISIBLE : LinearLayout.GONE);
        mNoDataLinearLayout.setVisibility(isRanking ? LinearLayout.GONE : LinearLayout.VISIBLE);
    }

    /**
     * Reads the tapped row from the adapter, so position must index the list filled in onSuccess.
     */
    private void openRankingDetail(@NonNull View view, int position) {
        Ranking ranking = adapter.getItem(position);
        Intent intent = UserRankingActivity.createRankingIntent(
                getActivity(),
                ranking.getTitle(),
                ranking.getRank(),
                ranking.getMeguriPoint(),
                ranking.getDate());

        AnalyticsEvents.tapRankingTitle(
                DateUtils.formatDate(calendar, "yyyyMM"),
                ranking.getRank(),
                ranking.getTagId(),
                AnalyticsEvents.EventSource.TitleRanking).send();
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_title_ranking, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Set before fetchRanking at the end of this method, so the first request already reports
        // to rankingCallback.
        apiClient.setListener(rankingCallback);
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), TitleRankingFragment.class.getSimpleName()));

        Calendar toCal = Calendar.getInstance();
        // Clamped against the current time before the label and the first request use it.
        DateUtils.clampToRange(getContext(), calendar, toCal);

        updateMonthLabel();

        // 区切り線を追加
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        adapter = new TitleRankingAdapter(getActivity(), (view1, position) -> openRankingDetail(view1,position));
        // Set the adapter
        mRecyclerView.setAdapter(adapter);

        fetchRanking();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A late response must not reach the unbound views.
        apiClient.cancelAll();
        unbinder.unbind();
    }

    @OnClick({R.id.prevMonthLinerLayout, R.id.nextMonthLinerLayout})
    public void onViewClicked(View view) {
        // Both arrows share this handler. Calendar.add rolls the year, so stepping back from MONTH
        // 0 gives month 11 of the previous year.
        switch (view.getId()) {
            case R.id.prevMonthLinerLayout:
                calendar.add(Calendar.MONTH, -1);
                break;
            case R.id.nextMonthLinerLayout:
                calendar.add(Calendar.MONTH, 1);
                break;
        }

        // 表示範囲を制限する
        DateUtils.clampToRange(getContext(), calendar, Calendar.getInstance());

        updateMonthLabel();
        fetchRanking();
    }

    @OnClick(R.id.startUserRankingButton)
    public void onStartUserRanking() {
        // 視聴者月別ランキング
        String date = String.format(Locale.JAPAN, "%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        // Calendar.MONTH counts from 0, so the +1 turns 0 into 01, which gives the same yyyy-MM
        // shape that fetchRanking sends.
        Intent intent = UserRankingActivity.createMonthlyIntent(getActivity(), date);

        // タップイベント
        AnalyticsEvents.tapTotalUserRanking(DateUtils.formatDate(calendar, "yyyyMM")).send();
        startActivity(intent);
    }
}

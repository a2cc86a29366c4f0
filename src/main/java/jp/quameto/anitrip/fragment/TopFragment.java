/*
 * Runs the top screen. A request to the top endpoint is sent when the view is created and on each
 * invalidate, and its response builds the sections and a banner carousel. Responses arrive through
 * a callback that holds the fragment and activity only weakly. The carousel auto-advances from one
 * fragment-owned Handler: each response resets it, every scroll restarts its timer, and
 * onDestroyView cancels requests and pending advances before unbinding.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import adapter.BaseListAdapter;
import adapter.TopHeaderAdapter;

import app.user.AnalyticsEvents;

import factory.LoaderFactory;

import app.permission.TopBaseFragment;

import app.alert.ActivityDialogBuilder;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import app.model.Event;
import app.model.Model;
import app.model.Place;
import app.model.Topic;

import app.ui.CheckInFragment;
import app.ui.Invalidatable;

import app.util.LanguageGroup;
import app.util.Logger;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import java.lang.ref.WeakReference;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.SearchNearSpotListActivity;
import jp.quameto.anitrip.activity.TitleTopActivity;
import jp.quameto.anitrip.activity.WebViewActivity;
import jp.quameto.anitrip.widget.DotsIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topのフラグメント
 */
public class TopFragment extends TopBaseFragment
        implements Invalidatable, CheckInFragment {
    private ScrollView scrollView;
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    /**
     * Kept in a field because the loader only gets a weak reference to it; this strong reference
     * keeps the callback reachable as long as the fragment is.
     */
    private final LoaderHelper.LoaderCallback callback = new WeakTopFragmentCallback(this);
    private Unbinder unbinder;
    /**
     * One handler for the fragment's life, shared by every carousel setup so earlier auto-advance
     * runs can be removed.
     */
    private final Handler bannerHandler = new Handler();

    /**
     * Holds the fragment and activity weakly, so the callback itself keeps neither alive. A
     * success is dropped unless both are still reachable, and an error is dropped unless the
     * activity is.
     */
    private static class WeakTopFragmentCallback implements LoaderHelper.LoaderCallback {
        @NonNull
        private final WeakReference<TopFragment> fragmentRef;

        private WeakReference<Activity> activityRef;

        WeakTopFragmentCallback(@NonNull TopFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // Starts with an empty reference, so results arriving before attachActivity are
            // dropped.
            activityRef = new WeakReference<>(null);
        }

        /**
         * Called from onAttach to record the fragment's current activity; it does nothing once the
         * fragment has been collected.
         */
        void attachActivity() {
            Fragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            activityRef = new WeakReference<>(fragment.getActivity());
        }

        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // エラーダイアログ表示
            ActivityDialogBuilder dialog = new ActivityDialogBuilder(activity, fragmentRef.get());
            dialog.show();
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject jsonObject) {
            if (activityRef.get() == null) {
                return;
            }
            TopFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.showTopInfo(jsonObject);
        }
    }

    /**
     * バナーリストの表示設定
     */
    private void setupHeaderCarousel() {
        final RecyclerView horizontalList = rootView.findViewById(R.id.topHeaderInfoRecycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList.setLayoutManager(layoutManager);

        SnapHelper helper = new PagerSnapHelper();
        // PagerSnapHelper.attachToRecyclerView throws if an OnFlingListener is already set.
        // Clearing it and the earlier scroll listeners first lets this setup run again on every
        // response.
        horizontalList.setOnFlingListener(null);
        horizontalList.clearOnScrollListeners();
        helper.attachToRecyclerView(horizontalList);

        BaseListAdapter.OnItemClickListener itemClickListener = (view, position) -> onBannerClicked(view, position);

        // With no banner items the method returns after the snap helper is attached, leaving any
        // earlier adapter and auto-advance unchanged.
        if (sectionItems == null || sectionItems.isEmpty()) {
            return;
        }
        // Reads sectionItems after populateSections has run on the same response in showTopInfo.
        TopHeaderAdapter adapter = new TopHeaderAdapter(getContext(), itemClickListener, sectionItems.size());
        adapter.addItems(sectionItems);
        adapter.notifyDataSetChanged();

        horizontalList.setAdapter(null);
        horizontalList.setAdapter(adapter);

        DotsIndicatorView dotsIndicatorView = rootView.findViewById(R.id.dotsIndicatorView);
        dotsIndicatorView.bindToRecyclerView(horizontalList, layoutManager, sectionItems.size());

        // Measured from the activity's pager view. Before that view is laid out, getWidth returns
        // 0, which makes both the start offset and the auto-advance step 0.
        int width = getActivity().findViewById(R.id.pagerFragment).getWidth();
        // Starts at the item count times 500, so four banners give position 2000. The inset from
        // the start edge is just under a tenth of the width, so 1080 px gives 107 px after int
        // truncation.
        layoutManager.scrollToPositionWithOffset(sectionItems.size() * 500, (int) (width * 0.19999999F / 2.0F));
        horizontalList.smoothScrollBy(1, 0);

        // Auto-advances by 80% of the pager width every 5 s. The fragment keeps one handler, so a
        // new response replaces the earlier auto-advance instead of adding another.
        Handler handler = bannerHandler;
        handler.removeCallbacksAndMessages(null);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each step scrolls by 80% of the width (864 px for a 1080 px pager), then posts
                // itself again 5 s later.
                horizontalList.smoothScrollBy((int) (width * 0.8f), 0);
                handler.postDelayed(this, 5000L);
            }
        };
        handler.postDelayed(runnable, 5000L);
        horizontalList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll, including the auto-advance's own, clears pending runs and schedules
                // the next one 5 s later. A manual swipe therefore delays the auto-advance, and at
                // most one run stays queued.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, 5000L);
            }
        });
    }

    /**
     * バナークリック時のアクション
     */
    private void onBannerClicked(@NonNull View view, int position) {
        // モデルオブジェクトが格納されている
        Model model = (Model) view.getTag();
        // A missing tag or a model other than Place, Event or Topic is ignored.
        if (model instanceof Place) {
            Intent intent = TitleTopActivity.createIntent(getActivity(), (Place) model);
            AnalyticsEvents.tapTitleTop(AnalyticsEvents.EventSource.TopBanner, ((Place) model).getTagId()).send();
            startActivity(intent);
        } else if (model instanceof Event) {
            Event event = (Event) model;
            AnalyticsEvents.eventPageStart(event.getId(), AnalyticsEvents.EventSource.TopBanner, true).send();
            WebViewActivity.open(getActivity(), event.getEventUri(), AnalyticsEvents.EventSource.TopBanner);
        } else if (model instanceof Topic) {
            Topic topic = (Topic) model;
            WebViewActivity.open(getActivity(), topic.getTopicUri(), AnalyticsEvents.EventSource.TopBanner);
            AnalyticsEvents.tapFeature(topic.getTitle() != null ? topic.getTitle() : "").send();
        }
    }

    /**
     * Looks up the section container on every call, then builds the sections before the header
     * carousel that reads their items.
     */
    public void showTopInfo(@NonNull JSONObject jsonObject) {
        sectionContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        populateSections(jsonObject);
        // header部分
        setupHeaderCarousel();
    }

    @Override
    public void scrollToTop() {
        // scrollView is set only in onCreateView, so a call before then does nothing.
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @Override
    public void invalidate() {
        if (getActivity() == null) {
            return;
        }
        // The query carries the language group as an integer, followed by the parameters from
        // LanguageGroup.buildQueryString.
        String requestData = "lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
        apiClient.get("top", requestData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (callback instanceof WeakTopFragmentCallback) {
            ((WeakTopFragmentCallback) callback).attachActivity();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        this.layoutInflater = LayoutInflater.from(getActivity());
        rootView = layoutInflater.inflate(R.layout.fragment_top, viewGroup, false);
        scrollView = rootView.findViewById(R.id.topScrollView);
        unbinder = ButterKnife.bind(this, rootView);

        // The listener and loader callback are set before invalidate so the first request reports
        // to them.
        apiClient.setWeakListener(new WeakReference<>(callback));
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), TopFragment.class.getSimpleName()));
        invalidate();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Requests are cancelled first, before unbind nulls the bound fields.
        apiClient.cancelAll();
        // The auto-advance stops with the view.
        bannerHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.searchNearSpotButtonLayout)
    void startSearchNearSpotActivity(){
        //周辺スポット検索へ遷移
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), SearchNearSpotListActivity.class.getName());
        AnalyticsEvents.tapSearchNearSpot().send();
        startActivity(intent);
    }
}

/*
 * Shows a paged list of shared diaries from the "sharedaction" endpoint, optionally sorted by
 * hotness and filtered by tag. requestPage builds the query string and sends it through apiClient.
 * The reply goes to the nested FragmentCallback, which parses the "data" array and passes the
 * diaries to setDiaries; that method refills the adapter and reports the page size through
 * onPageLoaded. onCreateView registers the callback, creates the adapter and adds the headers,
 * then calls invalidate. Tapping a row opens DiaryViewerActivity for that diary and logs an
 * analytics event.
 */
package jp.quameto.anitrip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import factory.LoaderFactory;

import adapter.TopDiaryAdapter;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Diary;
import app.user.AnalyticsEvents;
import app.util.LanguageGroup;

import butterknife.BindView;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.DiaryViewerActivity;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryListFragment extends PagedListFragment {

    /**
     * Static, with only weak references to the fragment and its activity, so a request still in
     * flight keeps neither of them alive; a reply that arrives after either is collected is
     * dropped.
     */
    private final static class FragmentCallback implements LoaderHelper.LoaderCallback {
        private final WeakReference<DiaryListFragment> fragmentRef;
        private WeakReference<Activity> activityRef;

        FragmentCallback(@NonNull DiaryListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            activityRef = new WeakReference<>(fragment.getActivity());
        }

        /**
         * The constructor runs from a field initialiser while the fragment is being built, when
         * getActivity() is normally still null, so onAttach calls this to capture the real
         * activity.
         */
        void rebindActivity() {
            DiaryListFragment fragment = fragmentRef.get();
            if(fragment == null) return;
            activityRef = new WeakReference<>(fragment.getActivity());
        }

        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> task, @NonNull Exception error) {
            // With no live activity, no error dialog is built for a detached fragment.
            Activity activity = activityRef.get();
            if(activity == null) return;

            DiaryListFragment fragment = fragmentRef.get();
            if(fragment != null)
                fragment.buildErrorDialog();
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> task, @NonNull JSONObject jsonRoot) {
            Activity activity = activityRef.get();
            if(activity == null) return;

            DiaryListFragment fragment = fragmentRef.get();
            if(fragment == null) return;

            JSONArray eventArray = jsonRoot.optJSONArray("data");
            // A missing or empty array goes to showLoadError, so a page with zero items never
            // reaches onPageLoaded.
            if(eventArray == null || eventArray.length() == 0) {
                fragment.showLoadError();
                return;
            }

            List<Diary> diaries = Diary.parseList(eventArray);
            // A null parse result installs an empty list, so the adapter is still cleared and
            // onPageLoaded(0) is reported.
            if(diaries == null) {
                fragment.setDiaries(new ArrayList<Diary>());
            } else {
                fragment.setDiaries(diaries);
            }
        }
    }

    /**
     * Replaces the adapter contents rather than appending, so the list shows only the latest page.
     * If the view is already unbound, the adapter is still refilled but onPageLoaded is not
     * called.
     */
    private void setDiaries(@NonNull List<Diary> diaries) {
        this.diaries = diaries;

        adapter.clear();
        adapter.addAll(this.diaries);

        final ListView mListView = this.mListView;
        if(mListView == null)
            return;

        // Adds the bottom pager once; later pages find it already present.
        if(mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(bottomPager);
        }

        // The count includes header and footer rows, so selecting position 0 scrolls back to the
        // very top.
        if(mListView.getCount() > 0) {
            mListView.setSelection(0);
        }

        onPageLoaded(diaries.size());
    }

    /**
     * One loader per fragment; its pending requests are cancelled in onDestroy.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private List<Diary> diaries;
    private TopDiaryAdapter adapter;

    @Override
    protected int getItemCount() {
        return diaries != null ? diaries.size() : 0;
    }

    @BindView(R.id.listView)
    ListView mListView;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position counts the headers added in onCreateView: with tabLayout and
            // topPager present, position 2 maps to item 0.
            int itemPosition = position - mListView.getHeaderViewsCount();
            if(itemPosition < 0)
                return;

            // Taps on the footer pager give an index past the adapter and are ignored.
            if(adapter.getCount() <= itemPosition)
                return;

            Diary diary = adapter.getItem(itemPosition);
            if(diary == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), DiaryViewerActivity.class.getName());
            // The ACTION_ID extra is omitted when the id is null or equals 0.
            if(diary.getId() != null && !diary.getId().equals(0)) {
                intent.putExtra("ACTION_ID", diary.getId());
            }
            // Started through the activity, so the result reaches the activity's onActivityResult
            // with this request code.
            getActivity().startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_DIARY);

            // The analytics target flag is always the opposite of the list's current hot mode.
            boolean isHotSource = isHot();
            boolean isHotTarget = !isHotSource;
            AnalyticsEvents.tapDiary(AnalyticsEvents.EventSource.DiaryList, isHotSource, isHotTarget).send();
        }
    };

    private final LoaderHelper.LoaderCallback requestCallback = new FragmentCallback(this);
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback keeps only a weak reference to the activity, so refresh it on attach
        if(requestCallback instanceof FragmentCallback) {
            ((FragmentCallback)requestCallback).rebindActivity();
        }
    }

    @Override
    protected void requestPage(final int offset, final boolean isHot) {
        // The superclass sees every request, even a negative offset, before this method sends
        // nothing for it.
        super.requestPage(offset, isHot);
        if(offset < 0)
            return;

        // For offset 60, for example, the query starts "type=4&offset=60&limit=60&lng_type=", so
        // each page asks for 60 rows.
        String query = "type=4" +
                "&offset=" + Integer.toString(offset) +
                "&limit=60&lng_type=" + (int) LanguageGroup.getLocaleGroup() +
                "&" + LanguageGroup.buildQueryString();

        if(isHot) {
            query += "&isHot=1&orders[key]=hot&orders[sort]=DESC";
        }

        // A tagId of 0 means no tag filter.
        if(tagId != 0) {
            query += "&Tag_id=" + tagId;
        }

        apiClient.get("sharedaction", query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The loader keeps only a weak reference; the requestCallback field holds the strong one,
        // so callbacks last as long as the fragment does.
        apiClient.setWeakListener(new WeakReference<LoaderHelper.LoaderCallback>(requestCallback));
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "DiaryListFragment"));
        adapter = new TopDiaryAdapter(getActivity(), R.layout.listitem_diary);
        // Header order is tab layout first, then topPager; the item click handler subtracts both.
        if(tabLayout != null)
            mListView.addHeaderView(tabLayout);
        mListView.addHeaderView(topPager);
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        invalidate();

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops any reply from reaching a destroyed fragment.
        apiClient.cancelAll();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }
}

/*
 * Shows a paged list of events from the "event" endpoint, optionally filtered by tag, with the
 * fragment itself as the loader callback. requestPage ignores the hot flag and goes through
 * requestOffset, which builds the query and sends it. onSuccess parses the "data" array, replaces
 * the adapter contents and reports the page size with onPageLoaded. Tapping a row logs an
 * analytics event and opens the event's URI in WebViewActivity.
 */
package jp.quameto.anitrip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import factory.LoaderFactory;

import adapter.TopEventAdapter;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Event;
import app.user.AnalyticsEvents;
import app.util.LanguageGroup;

import butterknife.BindView;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListFragment extends PagedListFragment implements LoaderHelper.LoaderCallback {

    private List<Event> events;
    private TopEventAdapter adapter;

    @Override
    protected int getItemCount() {
        return events != null ? events.size() : 0;
    }

    @BindView(R.id.listView)
    ListView mListView;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only topPager is added as a header here, so position 1 maps to item 0.
            int itemPosition = position - mListView.getHeaderViewsCount();
            if(itemPosition < 0)
                return;

            // Taps on the footer pager fall past the adapter and are ignored.
            if(adapter.getCount() <= itemPosition)
                return;

            Event event = adapter.getItem(itemPosition);
            if(event == null) {
                return;
            }
            Integer eventId = event.getId();

            AnalyticsEvents.eventPageStart(eventId, AnalyticsEvents.EventSource.EventList, false).send();
            String url = event.getEventUri();

            WebViewActivity.open(getActivity(), url, AnalyticsEvents.EventSource.EventList);
        }
    };

    @Override
    protected void requestOffset(final int offset) {
        super.requestOffset(offset);
        if(offset < 0)
            return;

        // Same paging as the diary list, 60 rows per offset, but with no hot-sort parameters.
        String query = "offset=" + Integer.toString(offset) +
                "&limit=60&type=4&lng_type=" + (int) LanguageGroup.getLocaleGroup() +
                "&" + LanguageGroup.buildQueryString();

        if(tagId != 0) {
            query += "&Tag_id=" + tagId;
        }

        apiClient.get("event", query);
    }

    @Override
    protected void requestPage(final int offset, final boolean isHot) {
        // The hot flag is dropped; events are always requested by offset alone.
        requestOffset(offset);
    }

    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();
    /**
     * Unlike onSuccess, this does not check for a live activity before building the dialog.
     */
    @Override
    public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> task, @NonNull Exception error) {
        buildErrorDialog();
    }

    @Override
    public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> task, @NonNull JSONObject jsonRoot) {
        // A reply after the fragment has left its activity is discarded.
        if(getActivity() == null)
            return;

        JSONArray eventArray = jsonRoot.optJSONArray("data");
        // An empty or missing array is shown as a load error, not as an empty page.
        if(eventArray == null || eventArray.length() == 0) {
            showLoadError();
            return;
        }

        events = Event.parseList(eventArray);
        adapter.clear();
        // Replaces rather than appends, so only the latest page is shown; the footer pager is
        // added once and the list scrolls back to the top.
        adapter.addAll(events);

        if(mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(bottomPager);
        }

        if(mListView.getCount() > 0) {
            mListView.setSelection(0);
        }

        onPageLoaded(events.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The loader holds the fragment only weakly, so a pending request does not keep it alive.
        apiClient.setWeakListener(new WeakReference<LoaderHelper.LoaderCallback>(this));
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "EventListFragment"));
        adapter = new TopEventAdapter(getActivity(), R.layout.listitem_event);
        mListView.addHeaderView(topPager);
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        invalidate();

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding requests so no callback reaches a destroyed fragment.
        apiClient.cancelAll();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }
}

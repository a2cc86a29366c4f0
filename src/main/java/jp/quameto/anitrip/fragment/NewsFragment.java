/*
 * Shows news in an expandable list, loads it from the "news" endpoint each time the view is
 * created, and reports reads to the "readnews" endpoint. onCreateView points apiClient at
 * apiListener, whose onSuccess parses the "data" array and passes it to setNewsList, which
 * refreshes the adapter. Expanding a collapsed group flags it read locally, posts its id and sends
 * an analytics tap. markAllRead posts a read-all request and flags every group once it succeeds.
 * newsList outlives the view, so a rebuilt view shows the last list while the new request runs.
 */
package jp.quameto.anitrip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import adapter.NewsExpandableAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;

import app.util.LanguageGroup;
import app.util.Logger;
import app.util.ToastUtils;

import app.model.NewsItem;

import app.user.AnalyticsEvents;

import factory.LoaderFactory;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;

import java.util.ArrayList;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新着
 */
public class NewsFragment extends Fragment {

    /**
     * Used by requestNews; onCreateView replaces its listener and callback each time the view is
     * built.
     */
    private final LoaderHelper apiClient = LoaderFactory.getFactory().getDefaultLoaderHelper();

    private NewsExpandableAdapter adapter;
    /**
     * Stays null until the first successful load, and survives view recreation so onCreateView can
     * refill a new adapter from it.
     */
    private ArrayList<NewsItem> newsList;

    @BindView(R.id.newsExpandableListView) ExpandableListView mExpandableListView;
    private Unbinder unbinder;

    private final ExpandableListView.OnChildClickListener childClickListener = NewsFragment::onChildClick;

    private final ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Only the collapsed-to-expanded tap marks the item read; tapping an open group to
            // collapse it does nothing here.
            if (!parent.isGroupExpanded(groupPosition)) {
                NewsExpandableAdapter.NewsGroup news = adapter.getGroup(groupPosition);
                Integer newsId = news.getId();
                // Flags the item read in the adapter's data at once, without waiting for the
                // server reply.
                news.setFlag((byte) 1);

                // 既読処理
                markNewsRead(newsId);

                String title = news.getTitle();
                // A null title is sent to analytics as an empty string.
                if (title == null) {
                    title = "";
                }
                AnalyticsEvents.tapNews(title).send();
            }
            // Returning false leaves the tap unhandled, so the list still expands or collapses the
            // group itself.
            return false;
        }
    };

    private final LoaderHelper.LoaderCallback apiListener = new LoaderHelper.LoaderCallback() {
        @Override
        public void onError(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
        }

        @Override
        public void onSuccess(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
            // optJSONArray gives null when "data" is missing or not an array; setNewsList ignores
            // a null result and keeps the current items.
            ArrayList<NewsItem> list = NewsItem.parseList(json.optJSONArray("data"));
            setNewsList(list);
        }
    };

    /**
     * ニュースを取得する.
     */
    private void requestNews() {
        // lng_type is the locale group cast to int, followed by the extra pairs from
        // buildQueryString.
        String query = "device=16&lng_type=" + (int) LanguageGroup.getLocaleGroup() + "&" + LanguageGroup.buildQueryString();
        apiClient.get("news", query);
    }

    /**
     * 既読処理を実施
     */
    private void markNewsRead(Integer newsId) {
        // Without an id nothing is sent; the problem is only logged.
        if (newsId == null) {
            Logger.error("NewsFragment", "newsId is null.");
            return;
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("News_id", newsId);
            jsonObj.put("User_id", ButaimeguriApplication.getCurrentUser().getId());

            // The loader helper is taken from the factory at call time rather than through the
            // apiClient field.
            LoaderFactory.getFactory().getDefaultLoaderHelper().sendJson("readnews", jsonObj, true);

        } catch (JSONException e) {
            // On a JSONException no request is sent.
            Logger.error("NewsFragment", "Bind Json exception: " + e.toString());
            e.printStackTrace();
        }
    }

    public void setNewsList(ArrayList<NewsItem> list) {
        // A null list is ignored and the current items stay.
        if (list == null) {
            return;
        }
        // The same list object is refilled, so the data kept for a later onCreateView is replaced,
        // not appended to.
        if (newsList != null) {
            newsList.clear();
        } else {
            newsList = new ArrayList<>();
        }
        newsList.addAll(list);

        // Before onCreateView the adapter is null, so the list is only stored here and handed to
        // the adapter when the view is built.
        if (adapter != null) {
            adapter.setNews(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news, container, false);
        // Binding must come first, because mExpandableListView is only set by it.
        unbinder = ButterKnife.bind(this, root);

        apiClient.setListener(apiListener);
        apiClient.setCallback(new ActivityLoaderHelper(getActivity(), "NewsFragment"));

        mExpandableListView.setOnChildClickListener(childClickListener);
        mExpandableListView.setOnGroupClickListener(groupClickListener);

        adapter = new NewsExpandableAdapter(getActivity());
        // A list loaded for an earlier view is shown at once, before the fresh request returns.
        if (newsList != null) {
            adapter.setNews(newsList);
        }
        mExpandableListView.setAdapter(adapter);

        // お知らせを取得
        requestNews();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls mExpandableListView, which the success callback in markAllRead checks.
        unbinder.unbind();
        super.onDestroyView();
    }

    public void markAllRead() {
        NetworkLoader loader = LoaderFactory.getFactory().getDefaultLoaderHelper();
        // Replies to this read-all request are handled by the callback below.
        loader.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            public void onSuccess(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull JSONObject json) {
                // mExpandableListView is null after onDestroyView, so a reply that arrives once
                // the view is gone changes nothing.
                if (adapter != null && mExpandableListView != null && newsList != null) {
                    // Flags groups 0 to newsList.size() - 1; for example, 5 held items flag groups
                    // 0 to 4.
                    for (int i = 0; i < newsList.size(); i++) {
                        adapter.getGroup(i).setFlag((byte) 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@NonNull NetworkLoader netLoader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
                Context context = getContext();
                // getContext is null once the fragment is detached, and the toast is then skipped.
                if (context != null) {
                    ToastUtils.showShortToast(context, R.string.toast_error_news_read);
                }
            }
        });

        JSONObject jsonObj = new JSONObject();
        try {
            // Unlike markNewsRead, the body carries only readall=1, with no News_id or User_id.
            jsonObj.put("readall", 1);
            loader.sendJson("readnews", jsonObj, true);
        } catch (JSONException e) {
            Logger.error("NewsFragment", "Bind Json exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves child taps unhandled.
     */
    private static boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }
}

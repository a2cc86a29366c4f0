/*
 * Shows topics from the "topic" endpoint in pages of 60, with the base class's pager views as the
 * list's header and footer. requestPage and requestOffset send the query, onSuccess fills the
 * adapter and commits the page through onPageLoaded, and a tap opens the topic's address in a
 * WebViewActivity and logs the tap. The first page is requested from onCreateView through
 * invalidate.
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

import adapter.TopicAdapter;

import factory.LoaderFactory;
import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Topic;
import app.user.AnalyticsEvents;
import app.util.LanguageGroup;

import butterknife.BindView;

import com.android.volley.Request;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicListFragment extends PagedListFragment implements LoaderHelper.LoaderCallback {

  @BindView(R.id.listView)
  ListView mListView;

  private TopicAdapter adapter;

  private List<Topic> items;
  private final LoaderHelper presenter = LoaderFactory.getFactory().getDefaultLoaderHelper();

  public TopicListFragment() {
  }

  @Override
  protected int getItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  protected void requestOffset(int offset) {
    super.requestOffset(offset);

    // super stores the pending offset first, but a negative offset sends no request.
    if (offset < 0) return;

    // With offset 60 and a nonzero tagId, the query reads offset=60&limit=60&lng_type=, then the
    // language group and language query, then &Tag_id= with the tag; tagId 0 leaves the tag filter
    // out.
    String request = "offset=" + offset + "&limit=60&lng_type=" + (int) LanguageGroup.getLocaleGroup() + '&' + LanguageGroup.buildQueryString();

    if (tagId != 0) {
      request += "&Tag_id=" + tagId;
    }

    presenter.get("topic", request);
  }

  @Override
  protected void requestPage(int offset, boolean isHot) {
    // The tab flag is ignored and pendingHot is not updated, so the query never depends on the
    // recent/pickup tabs.
    requestOffset(offset);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_list;
  }


  @Override
  public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception e) {
    buildErrorDialog();
  }

  @Override
  public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject response) {
    if (getActivity() == null) return;

    JSONArray jsonArray = response.optJSONArray("data");

    // A missing or empty data array counts as a failure, so the pending page is not committed.
    if (jsonArray != null && ((jsonArray.length() != 0))) {
      items = Topic.parseList(jsonArray);

      adapter.clear();
      adapter.addAll(items);

      // The footer is added only on the first successful load, and later pages reuse it.
      if (mListView.getFooterViewsCount() == 0) {
        mListView.addFooterView(bottomPager);
      }

      if (mListView.getCount() > 0) {
        mListView.setSelection(0);
      }

      // The count decides whether the next button shows; fewer than 60 items hides it.
      onPageLoaded(items.size());
    } else {
      showLoadError();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The loader holds only a weak reference to this fragment.
    presenter.setWeakListener(new WeakReference<>(this));
    presenter.setCallback(new ActivityLoaderHelper(getActivity(), "TopicListFragment"));

    adapter = new TopicAdapter(getActivity(), R.layout.listitem_topic);
    // The header is added before setAdapter, the order that older ListView versions require.
    mListView.addHeaderView(topPager);
    mListView.setAdapter(adapter);
    mListView.setOnItemClickListener(itemClickListener);

    // Requests the first page through reloadData(false) at offset 0.
    invalidate();

    return view;
  }

  @Override
  public void onDestroy() {
    // Pending requests are cancelled so that no response reaches a destroyed fragment.
    presenter.cancelAll();

    super.onDestroy();
  }


  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      int firstPos = mListView.getHeaderViewsCount();

      // Positions include header rows, so with one header, position 3 is adapter item 2. A
      // negative result means the header was tapped, and a result past the adapter's count means
      // the footer was tapped.
      position -= firstPos;

      if (position < 0) {
        return;
      }

      if (adapter.getCount() <= position) {
        return;
      }

      Topic topic = adapter.getItem(position);

      if (topic == null) {
        return;
      }

      String url = topic.getTopicUri();
      String title = topic.getTitle();

      WebViewActivity.open(getActivity(), url, AnalyticsEvents.EventSource.TopicList);
      AnalyticsEvents.tapFeature(title != null ? title : "").send();
    }
  };
}

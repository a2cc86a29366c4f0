/*
 * Loads the titles for the device's language group and lets the user toggle each one as a
 * favorite. It then posts the chosen set for the current user and restarts at StartupActivity.
 * onCreateView wires the loader's listener, builds the adapter and sends the GET request. The
 * response fills the adapter and seeds selectedTitles with titles the server already marks as
 * favorite. Taps flip a title's favorite flag and add it to or remove it from selectedTitles,
 * which onNextClick turns into the request body.
 */
package jp.quameto.anitrip.fragment.firstboot;

import factory.LoaderFactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Place;
import app.util.LanguageGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.adapter.SelectInterestAdapter;
import jp.quameto.anitrip.fragment.BaseFragment;
import jp.quameto.anitrip.widget.PreLoadLinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectInterestFragment extends BaseFragment {
    private static final String logTag = SelectInterestFragment.class.getName();

    @BindView(R.id.titleListView)
    RecyclerView mTitleListView;

    private Unbinder unbinder;
    /**
     * Loader for the title GET request, created with the fragment; its listener and callback are
     * set again in each onCreateView.
     */
    private final LoaderHelper requestQueue = LoaderFactory.getFactory().getDefaultLoaderHelper();
    private SelectInterestAdapter adapter;
    /**
     * Titles to post: a place is added when its flag turns 1 and removed when it turns 0.
     */
    private List<Place> selectedTitles = new ArrayList<>();

    @NonNull
    private final BaseListAdapter.OnItemClickListener itemClickListener = new BaseListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull View v, int position) {
            Place place = adapter.getItem(position);
            if(place.getFavorite() != null) {
                // A null flag counts as not favorite. Null or 0 becomes 1, and any other value,
                // such as 1, becomes 0.
                place.setFavorite((place.getFavorite() == 0) ? 1 : 0);
            } else {
                place.setFavorite(1);
            }
            adapter.notifyItemChanged(position, 291);
            // Membership follows the new flag, so tapping a title twice leaves selectedTitles as
            // it was.
            if(place.getFavorite() == 1) {
                selectedTitles.add(place);
            } else {
                // remove finds the tapped place by equals; the adapter item is the same object
                // added from the response.
                selectedTitles.remove(place);
            }
        }
    };

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private final LoaderHelper.LoaderCallback responseListener = new LoaderHelper.LoaderCallback() {
        @Override
        public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject body) {
            try {
                // A response without a "data" array makes getJSONArray throw JSONException, which
                // the catch below passes on.
                ArrayList<Place> placeList = Place.parseList(body.getJSONArray("data"));
                // Skips filling when parsing gave no list or no adapter exists yet.
                if(placeList != null && adapter != null) {
                    adapter.addItems(placeList);
                    // Titles the server already marks as favorite count as chosen, so the PUT keeps them.
                    for (Place place : placeList) {
                        if (place.getFavorite() != null && place.getFavorite() == 1) selectedTitles.add(place);
                    }
                    // New items were appended, so the whole list is refreshed rather than single
                    // positions.
                    adapter.notifyDataSetChanged();
                }
            } catch (Throwable thrown) {
                // Lets a checked JSONException leave onSuccess, which declares none, without
                // wrapping it.
                throw rethrow(thrown);
            }
        }

        @Override
        public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception ex) {

        }

        // Rethrows the exception unchanged, checked ones included
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    private void sendTitleRequest() {
        // The language group is cast to int so that the query carries its numeric code.
        String args = "lng_type=" + (int) LanguageGroup.getLocaleGroup();
        requestQueue.get("title", args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The listener is set before sendTitleRequest below, so the response can reach it.
        requestQueue.setListener(responseListener);
        requestQueue.setCallback(new ActivityLoaderHelper(
                getActivity(), logTag));
        View view = inflater.inflate(R.layout.fragment_firstboot_select_interest, container, false);
        unbinder = ButterKnife.bind(this, view);

        mTitleListView.setHasFixedSize(true);
        mTitleListView.setClickable(true);
        PreLoadLinearLayoutManager manager = new PreLoadLinearLayoutManager(getContext(), 3);
        mTitleListView.setLayoutManager(manager);
        mTitleListView.setItemViewCacheSize(3);
        // Move animations take no time, so rows reposition at once when the list changes.
        mTitleListView.getItemAnimator().setMoveDuration(0);

        // A new adapter for each view means items from an earlier view are not kept.
        adapter = new SelectInterestAdapter(getActivity(), itemClickListener);
        // The fragment can outlive its view, and the reload re-adds server favorites; without
        // clearing, those would appear twice in the body.
        selectedTitles.clear();
        mTitleListView.setAdapter(adapter);
        sendTitleRequest();

        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.nextButton)
    void onNextClick() {
        // The listener set on this loader handles only the favorites response, not the title list.
        NetworkLoader requestQueue = LoaderFactory.getFactory().getDefaultLoaderHelper();
        requestQueue.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject body) {
                // The answer can come after the screen has closed or been recreated.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), StartupActivity.class.getName());
                // CLEAR_TOP with NEW_TASK finishes the activities above an existing
                // StartupActivity, ending the first-boot screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception ex) {

            }
        });
        requestQueue.setCallback(new ActivityLoaderHelper(getActivity(), logTag));
        try {
            final Integer userId = ButaimeguriApplication.getCurrentUser().getId();
            final JSONArray record = new JSONArray();
            // One record per selected title; if none is selected, the body carries an empty
            // "record" array.
            for(Place title : selectedTitles) {
                JSONObject singleTitle = new JSONObject();
                singleTitle.put("User_id", userId);
                singleTitle.put("Title_Tag_id", title.getTagId());
                record.put(singleTitle);
            }
            JSONObject body = new JSONObject();
            body.put("record", record);
            // The screen only moves on from onSuccess above; a JSON failure is printed and nothing
            // is sent.
            requestQueue.sendJson("favoritetitle", body, false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Shows the titles passed in through the fragment arguments as a multi-choice list. The next
 * button posts the checked titles as favorites for the current user, and the server's success
 * answer opens ConnectSnsActivity. onCreateView fills the adapter from titleList, and onNextClick
 * maps each checked row back to titleList by index, so both must hold the same items in the same
 * order. The stored unbinder attaches the views in onCreateView and releases them in
 * onDestroyView.
 */
package jp.quameto.anitrip.fragment.firstboot;

import factory.LoaderFactory;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.loader.ActivityLoaderHelper;
import app.loader.LoaderHelper;
import app.loader.NetworkLoader;
import app.model.Place;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;

import java.util.ArrayList;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.firstboot.ConnectSnsActivity;
import jp.quameto.anitrip.adapter.InterestTitleListAdapter;
import jp.quameto.anitrip.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputInterestFragment extends BaseFragment {
    private static final String logTag = InputInterestFragment.class.getName();
    private Unbinder unbinder;

    @BindView(R.id.titleListView)
    ListView mTitleListView;

    /**
     * Titles from the "title_list_array" argument; row i of the list (after any header rows) is
     * item i of this list.
     */
    private ArrayList<Place> titleList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment created without arguments fails here because getArguments() is null; the cast
        // is unchecked, so a list of another element type only fails when an item is used as a
        // Place.
        titleList = (ArrayList<Place>)getArguments().getSerializable("title_list_array");
        View view = inflater.inflate(R.layout.fragment_firstboot_input_interest, container, false);
        unbinder = ButterKnife.bind(this, view);

        mTitleListView.setItemsCanFocus(false);
        mTitleListView.setClickable(true);
        // Multiple-choice mode makes the ListView keep each row's checked state itself, which
        // onNextClick reads back.
        mTitleListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<Place> adapter = new InterestTitleListAdapter(getActivity(), R.layout.listitem_firstboot_title_list);
        adapter.addAll(titleList);
        mTitleListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.nextButton)
    void onNextClick() {
        SparseBooleanArray checkedTitleMap = mTitleListView.getCheckedItemPositions();
        // Checked positions count header rows too, so with one header the first title sits at
        // position 1 and the lookup uses i + headerOffset.
        int headerOffset = mTitleListView.getHeaderViewsCount();
        ArrayList<Place> checkedTitles = new ArrayList<>();
        for(int i = 0; i < titleList.size(); i++) {
            // SparseBooleanArray.get returns false for positions never checked. For example,
            // titles [A, B, C] with no headers and rows 0 and 2 checked give [A, C].
            if(checkedTitleMap.get(i + headerOffset)) {
                checkedTitles.add(titleList.get(i));
            }
        }
        // The listener set on this loader handles only the favorites response.
        final NetworkLoader requestQueue = LoaderFactory.getFactory().getDefaultLoaderHelper();
        requestQueue.setListener(new LoaderHelper.LoaderCallback() {
            @Override
            public void onSuccess(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull JSONObject body) {
                // The answer can come after the screen has closed or been recreated.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), ConnectSnsActivity.class.getName());
                startActivity(intent);
            }

            @Override
            public void onError(@NonNull NetworkLoader loader, @Nullable Request<JSONObject> request, @NonNull Exception ex) {

            }
        });
        requestQueue.setCallback(new ActivityLoaderHelper(getActivity(), logTag));
        try {
            // getCurrentUser() must return a user here, or getId() throws before any request is
            // built.
            final Integer userId = ButaimeguriApplication.getCurrentUser().getId();
            // Each checked title becomes one object holding the user id and the title's tag id; if
            // nothing is checked, the body carries an empty "record" array.
            final JSONArray record = new JSONArray();
            for(Place title : checkedTitles) {
                JSONObject singleTitle = new JSONObject();
                singleTitle.put("User_id", userId);
                singleTitle.put("Title_Tag_id", title.getTagId());
                record.put(singleTitle);
            }
            JSONObject body = new JSONObject();
            body.put("record", record);
            // Sends {"record": [...]} to "favoritetitle"; the screen only moves on from onSuccess
            // above.
            requestQueue.sendJson("favoritetitle", body, false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}

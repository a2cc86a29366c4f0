/*
 * Lists the spots whose type has its lowest bit set, and keeps the latest map center so a detail
 * screen can be given it. The host activity supplies the spots through setScenes and the center
 * through setLocation. onCreateView builds the adapter, fills it with any spots that arrived
 * earlier, and then asks the host to load spot info. refreshAdapter does nothing until both the
 * adapter and the spot list exist, so spots that arrive before the view is built are not lost.
 * Taps move the host map, open a post viewer or open the scene detail, while calls meant only for
 * the map are ignored.
 */
package app.permission;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CheckInFragment;

import com.google.android.gms.maps.model.LatLng;

import app.user.AnalyticsEvents;

import app.model.Diary;
import app.model.Event;
import app.model.Spot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.MeguriActivity;
import jp.quameto.anitrip.activity.SceneDetailActivity;
import jp.quameto.anitrip.activity.SeichiNowViewerActivity;
import jp.quameto.anitrip.adapter.MeguriSceneListAdapter;
import jp.quameto.anitrip.fragment.userpage.MyActionListFragment;

public class MeguriSceneListFragment extends MeguriBaseFragment implements CheckInFragment {
    private ListView listView = null;
    private MeguriSceneListAdapter adapter = null;
    private ArrayList<Spot> scenes = null;
    /**
     * Holds a copy of the map center, or null until setLocation runs. It is read only when the
     * scene detail is opened.
     */
    private AtomicReference<Location> lastLocation = new AtomicReference<>(null);; // 巡礼画面の中心位置の緯度経度

    /**
     * Replaces the whole adapter content with the filtered spots. If either the adapter or the
     * spot list is still null, nothing happens.
     */
    private void refreshAdapter() {
        if (adapter != null && scenes != null) {
            adapter.clear();
            adapter.addAll(scenes);
            adapter.notifyDataSetChanged();
        }
    }

    private void onSceneItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views take up list positions, so they are subtracted to get an adapter index. For
        // example, with one header a click at position 3 reads item 2.
        position -= listView.getHeaderViewsCount();
        if (view.getId() == R.id.sceneAddressButton) {
            Spot item = adapter.getItem(position);

            MeguriActivity activity = (MeguriActivity) getActivity();
            activity.moveToSpot(item);

        } else if (Arrays.asList(new Integer[]{R.id.postImageViewFirst, R.id.postImageViewSecond, R.id.postImageViewThird, R.id.postImageViewForth}).contains(view.getId())) {
            // The tapped post image carries its Diary as a tag. If the tag is null, the tap does
            // nothing.
            Diary diary = (Diary) view.getTag();
            if (diary != null) {
                openSceneViewer(diary);
            }
        } else {
            // A tap on any other view, such as the row itself, opens the scene detail.
            Spot spot = adapter.getItem(position);
            openSceneDetail(spot);
        }
    }

    /**
     * CheckInFragment インターフェイスのメソッド。リストを先頭までスクロールする
     */
    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    private void openSceneDetail(Spot spot) {
        Intent data = new Intent();
        data.setClassName(getActivity().getPackageName(), SceneDetailActivity.class.getName());
        data.putExtra("SPOT_DATA", spot);

        // The latitude and longitude extras are added only after a center has been set. Otherwise
        // the detail screen receives just the spot.
        final Location location = lastLocation.get();
        final double latitude, longitude;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            data.putExtra("latitude", latitude);
            data.putExtra("longitude", longitude);
        }
        // This is started from the activity, so the result with request code 61732 goes to the
        // activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(data, 61732);
    }

    private void openSceneViewer(@NonNull Diary diary) {
        Intent intent = SeichiNowViewerActivity.createIntent(getActivity().getPackageName(), diary);

        // ## Analytics: 聖地Now投稿閲覧 ##
        AnalyticsEvents.tapSeichinow(AnalyticsEvents.EventSource.MeguriList, false, false, true).send();

        // This one is started from the fragment, so the result comes back to this fragment.
        startActivityForResult(intent, MyActionListFragment.REQUEST_CODE_VIEW_SEICHINOW);
    }

    /**
     * 巡礼画面の中心位置緯度経度設定
     *
     * @param location 地図の中心位置情報
     */
    @Override
    public void setLocation(@NonNull Location location) {
        // The new Location is a copy, so later changes to the caller's object do not alter the
        // stored center.
        Location copy = new Location(location);
        lastLocation.set(copy);
        if (adapter != null) {
            adapter.notifyDataSetChanged(); // 地図中心位置の緯度経度が変更されたらリストを更新
        }
    }

    @Override
    public void setCenter(@NonNull LatLng center) {
        //　ここでは何もしないようにする
        return;
    }
    /**
     * クリックされたスポットを設定
     *
     * @param targetLatLng クリックされたスポットの緯度・経度
     */
    @Override
    public void setTarget(@NonNull LatLng targetLatLng) {
        // 何もしない
    }

    @Override
    public void setPosts(@Nullable ArrayList<Event> events) {
        // 何もしない
    }

    /**
     * 聖地リスト設定
     *
     * @param spots 聖地リスト(ピン)
     */
    @Override
    public void setScenes(@Nullable ArrayList<Spot> spots) {
        // The existing list is reused and emptied, so earlier spots never remain after a new set
        // arrives.
        if (scenes == null) {
            scenes = new ArrayList<>();
        } else {
            scenes.clear();
        }
        if (spots != null) {
            for (Spot spot : spots) {
                Integer type = spot.getType();
                if (type != null) {
                    // Only spots with bit 0 set are kept: type 3 or 1 is kept, while type 2 is
                    // dropped. Spots whose type is null are skipped.
                    if ((type & 1) == 1) {
                        scenes.add(spot);
                    }
                }
            }
        }
        refreshAdapter();
    }

    /**
     * スポットをクリア
     */
    @Override
    public void clearSpots() {
        // ここでは何もしない
    }

    /**
     * ルートをクリア
     */
    @Override
    public void clearRoutes() {
        // ここでは何もしない
    }

    /**
     * マーカーをクリア
     */
    @Override
    public void clearMarkers() {
        // ここでは何もしない
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_meguri_scenelist, container, false);

        listView = view.findViewById(R.id.listView);
        adapter = new MeguriSceneListAdapter(getActivity(), R.layout.listitem_meguri_scene);
        // Shows any spots that were set before this view was created.
        refreshAdapter();

        // The fragment must be created with arguments, or getArguments() returns null here. If
        // AREA_DATA is missing, the area header is hidden.
        String area  = getArguments().getString("AREA_DATA", null);
        if (area != null) {
            TextView areaTextView = view.findViewById(R.id.sceneAreaTextView);
            areaTextView.setText(area);
        } else {
            LinearLayout areaLayout = view.findViewById(R.id.sceneAreaLinearLayout);
            areaLayout.setVisibility(View.GONE);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> onSceneItemClick(parent, view1, position, id));

        // 聖地情報読み込み
        MeguriActivity meguriActivity = (MeguriActivity)getActivity();
        // The host must be a MeguriActivity, or the cast throws. Spot loading is requested only
        // after the adapter exists, so spots returned from it can fill the list.
        meguriActivity.loadSpotInfo();

        return view;
    }



        @Override
        public void onDestroy() {
            // Drops the stored center when the fragment is destroyed.
            lastLocation = null;
            super.onDestroy();
        }

    /**
     * アダプタに変更を通知
     */
    @Override
    public void notifyAdapterChanged() {
            // Requires that onCreateView has already created the adapter.
            adapter.notifyDataSetChanged();
        }
}

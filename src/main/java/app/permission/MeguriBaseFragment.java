/*
 * Defines what the pilgrimage-screen fragments share, so a host can send whichever fragment is
 * showing a map center, a target point, post data and spot data. The host can also ask it to clear
 * spots, routes or markers, or to refresh its adapter. Subclasses supply all of this behaviour,
 * and only state saving is fixed here.
 */
package app.permission;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import app.model.Event;
import app.model.Spot;

import java.util.ArrayList;

import jp.quameto.anitrip.fragment.BaseFragment;

public abstract class MeguriBaseFragment extends BaseFragment {

    public MeguriBaseFragment(){
        super();
    }


    public abstract void setLocation(@NonNull Location location); // 地図中心の緯度経度を設定
    public abstract void setCenter(LatLng center); // 巡礼のマップ中心の緯度経度を設定する
    public abstract void setTarget(@NonNull LatLng target); // ターゲットとする緯度経度をフラグメントに知らせる
    public abstract void setPosts(@Nullable ArrayList<Event> event); // フラグメントにPostデータを渡す→描画、反映ナド
    public abstract void setScenes(@Nullable ArrayList<Spot> spots); // フラグメントにシーンデータを渡す→同上

    public abstract void clearSpots();
    public abstract void clearRoutes();
    public abstract void clearMarkers();

    public abstract void notifyAdapterChanged();

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Once the base class has saved state, the fragment is flagged as visible to the user
        // again.
        setUserVisibleHint(true);
    }
}

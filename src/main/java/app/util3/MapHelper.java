/*
 * Sets up a map fragment and moves its camera: setupMap measures the display, wraps the caller's
 * ready callback and asks the fragment for its map asynchronously. When the map is ready,
 * onMapReady sets the UI controls, runs the caller's callback, then fits the camera to a square
 * around a center point. The square's corners come from a spherical destination-point formula, and
 * the remaining static methods stop, move or animate an existing map camera.
 */
package app.util3;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.util.Logger;
import jp.quameto.anitrip.R;

public class MapHelper {

    public static void stopCamera(@Nullable GoogleMap googleMap) {
        if (null == googleMap) {
            return;
        }

        googleMap.stopAnimation();
    }

    /**
     * 指定地点から指定方向へ一定距離の位置を算出
     *
     * @param latLng   中心とする位置
     * @param distance 距離（半径）
     * @param bearing  方向（北:0、東:90、南:180、西:-90）
     * @return 算出したLatLng座標
     */
    private static @NonNull LatLng destinationPoint(@NonNull LatLng latLng, double distance, double bearing) {
        // Mean Earth radius in metres; the formula below treats the Earth as a sphere and gives
        // the great-circle destination point.
        final double EARTH_RADIUS = 6371009; // [m]

        // Angular distance in radians; for example 1000 m gives about 0.000157 rad.
        double radianDistance = distance / EARTH_RADIUS;
        double radianBearing = Math.toRadians(bearing);

        double radianLat1 = Math.toRadians(latLng.latitude);
        double radianLng1 = Math.toRadians(latLng.longitude);

        double radianLat2 = Math.asin(
                Math.cos(radianDistance) * Math.sin(radianLat1) + Math.sin(radianDistance)
                        * Math.cos(radianLat1) * Math.cos(radianBearing));
        double radianLng2 = radianLng1
                + Math.atan2(Math.sin(radianBearing) * Math.sin(radianDistance) * Math.cos(radianLat1),
                Math.cos(radianDistance) - Math.sin(radianLat1) * Math.sin(radianLat2));

        // The longitude is not wrapped here; values past ±180 rely on LatLng, which wraps
        // longitude into range.
        return new LatLng(Math.toDegrees(radianLat2), Math.toDegrees(radianLng2));
    }

    private static @NonNull OnMapReadyCallback createMapReadyCallback(@Nullable LatLng centeredLatLng, double distanceAroundCenter, @Nullable Point windowSize, @Nullable OnMapReadyCallback original) {
        // The lambda keeps the given values and passes them on once the map is ready.
        return (googleMap -> onMapReady(original, centeredLatLng, distanceAroundCenter, windowSize, googleMap));
    }

    private static void showRadiusArea(@Nullable GoogleMap googleMap, @Nullable LatLng centeredLatLng, double distanceAroundCenter, @Nullable Point windowSize) {

        if (null == googleMap) {
            return;
        }

        var latlng = centeredLatLng;
        if (null == latlng) {
            Logger.verbose("MapHelper", "centerLatLng is null");
            // With no center given, the camera is framed around this fixed point.
            latlng = new LatLng(35.672404, 139.763519); // default center
        }
        Logger.verbose("MapHelper", "Title Centered:: latlng=(" + latlng.latitude + ", " + latlng.longitude + "　radius=" + distanceAroundCenter);

        // ズーム率の変更
        var DISTANCE_DIAGONAL = distanceAroundCenter * 1.41421356;
        var latLngBounds = new LatLngBounds(
                MapHelper.destinationPoint(latlng, DISTANCE_DIAGONAL, -135),    // lower left corner
                MapHelper.destinationPoint(latlng, DISTANCE_DIAGONAL, 45)       // upper right corner
        );

        // Used only when no window size was passed; each is replaced by the measured size
        // otherwise.
        int dispWidth = 1080;
        int dispHeight = 1920;
        if (null != windowSize) {
            dispWidth = windowSize.x;
            dispHeight = windowSize.y;
        } else {
            Logger.error("MapHelper", "windowSize is Null!");
        }
        // Fits the bounds into the full given pixel size with zero padding.
        var cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, dispWidth, dispHeight, 0);

        // move to the location
        googleMap.moveCamera(cameraUpdate);

    }

    public static void setupMap(@NonNull Activity activity, @NonNull Fragment hostFragment, LatLng placeLatLng, double distanceAroundCenter, OnMapReadyCallback mapReady) {

        // Initializes the Maps library before any CameraUpdateFactory call.
        MapsInitializer.initialize(activity);

        // 親とするActivityから端末のサイズを取得
        var point = new Point();
        // Fills the point with the default display's width and height in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        var mapReadyCallback = createMapReadyCallback(placeLatLng, distanceAroundCenter, point, mapReady);

        // The host fragment must contain a SupportMapFragment child with id map; a missing one
        // leaves null, which fails at getMapAsync.
        var mapFragment = (SupportMapFragment) hostFragment.getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(mapReadyCallback);

    }

    private static void onMapReady(OnMapReadyCallback mapReady, LatLng centeredLatLng, double distanceAroundCenter, Point windowSize, GoogleMap googleMap) {

        var uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        googleMap.setBuildingsEnabled(true);

        // The caller's callback runs before the camera is fitted, so any camera move it makes is
        // then replaced by the radius framing.
        if (null != mapReady) {
            // forward event handling to the caller
            mapReady.onMapReady(googleMap);
        }

        showRadiusArea(googleMap, centeredLatLng, distanceAroundCenter, windowSize);

    }

    /**
     * 指定の位置情報の場所に移動
     */
    public static void moveToLatLng(@Nullable GoogleMap googleMap, @NonNull LatLng latLng) {
        if (null == googleMap) {
            return;
        }

        var cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        googleMap.moveCamera(cameraUpdate);

    }

    /**
     * 現在ユーザがいる場所に移動
     */
    public static void moveToMyLocation(@Nullable GoogleMap googleMap, @NonNull ImageButton btn) {

        if (null == googleMap) {
            Logger.error("MapHelper", "googleMap is Null!");
            return;
        }

        // move to the latest user's location
        final int id = btn.getId();
        // Acts only for the my-position button; other buttons return without moving.
        if (id != R.id.buttonMapMyPosition) {
            return;
        }

        CameraUpdate moveToLocation = null;
        // getMyLocation gives null when there is no location fix, and the camera then stays where
        // it is.
        var location = googleMap.getMyLocation();
        if (null != location) {
            var latlng = new LatLng(location.getLatitude(), location.getLongitude());
            moveToLocation = CameraUpdateFactory.newLatLng(latlng);
        }

        if (moveToLocation != null) {
            googleMap.animateCamera(moveToLocation);

        }
    }

}

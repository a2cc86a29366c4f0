/*
 * Places spot and diary pins on a GoogleMap and keeps each pin paired with a MarkerItem record in
 * markers. addSpot and addItem pick a PinStyle and a placeholder bitmap, create the Google marker
 * and append the record. loadMarkerImage and loadMarkerIcon fetch bitmaps through the
 * application's Volley ImageLoader. Their listeners store the bitmaps on the MarkerItem and redraw
 * it with refreshMarker. smallMarkers remembers the visibility for each PinStyle so that markers
 * created later match. clear cancels the outstanding image requests and removes every marker from
 * both the map and the list.
 */
package app.user;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.model.Diary;
import app.model.Spot;
import app.util.Logger;
import app.util3.CheckinUtils;
import app.util3.MapPinRenderer;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumMap;
import java.util.List;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

import marker.MarkerItem;
import marker.PinStyle;

public class SpotMarkerManager {
    // 小さいマーカーで表示するか
    private boolean visibility = true;

    // 発行したfetchを管理
    private final ArrayList<ImageLoader.ImageContainer> pendingImageRequests = new ArrayList<>();

    // マーカーの種類とアイコン種類
    private final ArrayList<MarkerItem> markers;

    // マーカーの表示状態
    private final EnumMap<PinStyle, Boolean> smallMarkers;

    private static final String TAG = "g";

    private final GoogleMap map;

    private final Resources resources;

    private final Bitmap loadingIcon;

    private final Bitmap noImageIcon;

    /**
     * A null map or null resources is only logged here; createGoogleMarker checks both and returns
     * null, and addMarker then returns null. Both placeholder bitmaps are decoded once in
     * ARGB_8888 and shared by all markers.
     */
    public SpotMarkerManager(@Nullable GoogleMap map, @Nullable Resources resources) {
        markers = new ArrayList<>();
        smallMarkers = new EnumMap<>(PinStyle.class);
        if (map == null) {
            Logger.error(TAG, "GoogleMap is null");
        }
        this.map = map;
        if (resources == null) {
            Logger.error(TAG, "Resources is null");
        }
        this.resources = resources;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        loadingIcon = BitmapFactory.decodeResource(resources, R.drawable.loading_spot_small, opt);
        noImageIcon = BitmapFactory.decodeResource(resources, R.drawable.noimage_spot_small, opt);
        // Fills smallMarkers with true for every PinStyle. createGoogleMarker unboxes that map's
        // value, so each style needs an entry before any marker is added.
        setVisibility(true);
    }

    @Nullable
    private MarkerItem addMarker(@Nullable Integer spotId, @Nullable Integer titleId, @NonNull LatLng position, @Nullable Bitmap bitmapSmall, @Nullable Bitmap bitmapLarge, @NonNull PinStyle figure) {
        Logger.verbose(TAG, "add Marker Action:" + titleId + " Spot:" + spotId + " small:" + visibility);
        // When no Google marker is created, nothing is recorded and null is returned.
        Marker ret = createGoogleMarker(bitmapSmall, bitmapLarge, position, figure);
        MarkerItem marker = null;
        if (ret != null) {
            marker = new MarkerItem(spotId, titleId, ret, figure);
            // The small bitmap is kept as the default image so refreshMarker can redraw the pin
            // later; for checked pins it is null.
            marker.setDefaultBitmap(bitmapSmall);
            addToList(marker);
        }
        return marker;
    }

    @Nullable
    private Marker createGoogleMarker(@Nullable Bitmap smallBitmap, @Nullable Bitmap largeBitmap, @NonNull LatLng position, @NonNull PinStyle pinStyle) {
        if (map != null && resources != null && pinStyle != null) {
            // addMarker always passes null for the large bitmap, so the first icon is built from
            // the small bitmap and the style alone.
            BitmapDescriptor bitmapDescripter = MapPinRenderer.createMarkerIcon(pinStyle, resources, smallBitmap, largeBitmap);

            MarkerOptions markOpt = new MarkerOptions().icon(bitmapDescripter).position(position).draggable(false);
            Marker ret = map.addMarker(markOpt);
            // New markers take the visibility last stored for their style, so a style hidden
            // through updateVisibility stays hidden for pins added afterwards.
            ret.setVisible(smallMarkers.get(pinStyle));
            MapPinRenderer.setPinAnchor(ret, pinStyle);
            return ret;
        }
        return null;
    }

    private void addToList(@NonNull MarkerItem markerItem) {
        markers.add(markerItem);
    }

    @NonNull
    private Bitmap iconForSpot(@NonNull Diary diary) {
        String url = SpotMarkerManager.spotName(diary);
        // Uses the loading placeholder when there is a URL to fetch later, and the no-image
        // placeholder when the URL is null or empty.
        return (url != null && !url.isEmpty()) ? loadingIcon : noImageIcon;
    }

    @NonNull
    private Bitmap iconForItem(@NonNull Spot item) {
        String url = SpotMarkerManager.itemName(item);
        return (url != null && !url.isEmpty()) ? loadingIcon : noImageIcon;
    }

    @Nullable
    private MarkerItem getMarker(int index) {
        return markers.get(index);
    }

    @Nullable
    public static String spotName(@NonNull Diary diary) {
        String name = diary.getThumbnailSmallUri();
        // The small thumbnail is preferred. The full-size URI is used only when the small one is
        // null, not when it is empty.
        return (name == null) ? diary.getThumbnailUri() : name;
    }

    @Nullable
    public static String itemName(@NonNull Spot item) {
        String name = item.getImageSmallUri();
        return (name == null) ? item.getImageUri() : name;
    }

    /**
     * Linear search by Marker equality. A null argument matches the first record whose marker is
     * null, and -1 means no match.
     */
    private int indexOfMarker(@Nullable Marker place) {
        int size = markers.size();
        int i;
        if (place != null) {
            for (i = 0; i < size; i++) {
                if (place.equals(markers.get(i).getLocation())) {
                    return i;
                }
            }
        } else {
            for (i = 0; i < size; i++) {
                if (markers.get(i).getLocation() == null) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void removeAt(int position) {
        // The Google marker is taken off the map before the record is dropped from the list.
        markers.get(position).getLocation().remove();
        markers.remove(position);
    }

    /**
     * Applies one flag to every existing marker and to every style entry in smallMarkers, so
     * existing and later markers agree.
     */
    private void setVisibility(boolean visibility) {
        // 存在するマーカーを切り替え
        for (MarkerItem markerItem : markers) {
            Marker marker = markerItem.getLocation();
            if (marker != null) {
                marker.setVisible(visibility);
            }
        }
        // 追加するマーカーの設定を切り替え
        for (PinStyle pinStyle : PinStyle.values()) {
            smallMarkers.put(pinStyle, visibility);
        }
    }

    @Nullable
    public MarkerItem addSpot(@NonNull Diary spot, boolean isChecked) {
        // Diaries without coordinates or an id get no pin, and null is returned.
        if (spot.getLat() == null || spot.getLng() == null || spot.getId() == null) {
            return null;
        }
        // Diary pins always use kind 0 with the third flag false. The current visibility flag is
        // passed so new pins follow the last setSmallMarkers call.
        PinStyle figure = PinStyle.forKind(0, isChecked, false, visibility);
        LatLng coord = new LatLng(spot.getLat(), spot.getLng());
        // The diary id goes into the title slot and the spot slot stays null, the reverse of
        // addItem. A checked diary gets no placeholder bitmap.
        return addMarker(null, spot.getId(),
                coord, isChecked ? null : iconForSpot(spot), null, figure);
    }

    @Nullable
    public MarkerItem addItem(@NonNull Spot item, boolean isChecked) {
        if (item.getLatitude() == null || item.getLongitude() == null
                || item.getType() == null || item.getId() == null) {
            return null;
        }
        // The item's type, the check-in flag and CheckinUtils.allItemsEnabled together choose the
        // style.
        PinStyle figure = PinStyle.forKind(item.getType(), isChecked, CheckinUtils.allItemsEnabled(item), visibility);
        LatLng coord = new LatLng(item.getLatitude(), item.getLongitude());
        return addMarker(item.getId(), null,
                coord, isChecked ? null : iconForItem(item), null, figure);
    }

    public void clear() {
        // Requests are cancelled first so that no listener redraws a marker that is about to be
        // removed.
        for (ImageLoader.ImageContainer container : pendingImageRequests) {
            container.cancelRequest();
        }
        pendingImageRequests.clear();
        while (markers.size() > 0) {
            // Removing from the end avoids shifting the remaining elements on each removal.
            removeAt(markers.size() - 1);
        }
    }

    @Nullable
    public MarkerItem findMarker(@NonNull Marker marker) {
        int index = indexOfMarker(marker);
        return (index < 0) ? null : getMarker(index);
    }

    public void loadMarkerIcon(@NonNull MarkerItem marker, String iconURL, @NonNull PinStyle type) {
        if (iconURL == null || iconURL.isEmpty()) {
            return;
        }
        // The style is captured now so the listener can check whether the marker's style changed
        // before the response arrived.
        MarkerIconListener listener = new MarkerIconListener(marker, type);
        ImageLoader.ImageContainer container = ButaimeguriApplication.getImageLoader().get(iconURL, listener);
        // Containers stay in the list until clear, including finished ones, so clear can cancel
        // whatever is still outstanding.
        pendingImageRequests.add(container);
    }

    public void loadMarkerImage(@NonNull MarkerItem marker, String imageURL, @NonNull PinStyle type) {
        if (imageURL == null || imageURL.isEmpty()) {
            return;
        }
        MarkerImageListener listener = new MarkerImageListener(marker, type);
        ImageLoader.ImageContainer container = ButaimeguriApplication.getImageLoader().get(imageURL, listener);
        pendingImageRequests.add(container);
    }

    public void removeMarker(@NonNull MarkerItem item) {
        removeAt(markers.indexOf(item));
    }

    public void removeByType(@NonNull PinStyle pinStyle) {
        // Matches are collected first and removed afterwards, because removing while iterating
        // markers would throw ConcurrentModificationException.
        List<MarkerItem> list = new ArrayList<>();
        for (MarkerItem item : markers) {
            if (item.getPinStyle().equals(pinStyle)) {
                list.add(item);
            }
        }
        for (MarkerItem item : list) {
            removeMarker(item);
        }
        list.clear();
    }

    // マーカーのサイズを設定(既存/新規のマーカー全てに設定)
    public void setSmallMarkers(boolean small) {
        if (visibility == small) {
            return;
        }
        // The new flag also feeds the style of pins created later through addSpot and addItem, and
        // each existing marker is restyled with withSmall and redrawn.
        visibility = small;
        try {
            for (MarkerItem item : markers) {
                item.setPinStyle(PinStyle.withSmall(item.getPinStyle(), small));
                refreshMarker(item);
            }
        } catch (ConcurrentModificationException e) {
            Logger.error(TAG, "setMarkerSize is called during adding markers", e);
        }
    }

    public void updateVisibility(boolean isShow, boolean isSmall, @Nullable Integer placeRing, @Nullable Integer placeFlare, @Nullable Boolean checked) {
        // Each style matched by the filter has its existing markers shown or hidden and its
        // smallMarkers entry updated, so later pins of that style follow.
        for (PinStyle pinStyle : PinStyle.filter(isSmall, placeRing, placeFlare, checked)) {
            for (MarkerItem item : markers) {
                if (item.getPinStyle().equals(pinStyle)) {
                    item.getLocation().setVisible(isShow);
                }
            }
            smallMarkers.put(pinStyle, isShow);
        }
    }

    public void updateVisibilityAll(boolean isShow, @Nullable Integer placeRing, @Nullable Integer placeFlare, @Nullable Boolean checked) {
        // Sets the non-small styles to isShow and the small styles to the opposite, using the same
        // filters; for example, isShow true shows the non-small pins and hides the small ones.
        updateVisibility(isShow, false, placeRing, placeFlare, checked);
        updateVisibility(!isShow, true, placeRing, placeFlare, checked);
    }


    public void refreshMarker(@NonNull MarkerItem item) {
        // Ignores records this manager no longer holds, so a late image callback for a removed
        // marker does nothing.
        if (!markers.contains(item)) {
            return;
        }

        Marker marker = item.getLocation();
        PinStyle pinStyle = item.getPinStyle();
        if (marker == null || pinStyle == null) {
            return;
        }
        Bitmap small = item.getDefaultBitmap();
        // pickIcon chooses the stored icon for the current style, and both bitmaps go to
        // MapPinRenderer to build the new icon.
        Bitmap checked = item.pickIcon(pinStyle);

        BitmapDescriptor bitmapDescripter = MapPinRenderer.createMarkerIcon(pinStyle, resources, small, checked);
        marker.setIcon(bitmapDescripter);
        MapPinRenderer.setPinAnchor(marker, pinStyle);
        Logger.verbose(TAG, "update marker: : SpotId=" + item.getIndex() + ":" + pinStyle.name());
    }

    /**
     * Receives the main image for one marker; the style captured when the request was made guards
     * each redraw.
     */
    private class MarkerImageListener implements ImageLoader.ImageListener {

        private final MarkerItem marker;
        private final PinStyle type;

        public MarkerImageListener(@NonNull MarkerItem marker, @NonNull PinStyle type) {
            this.marker = marker;
            this.type = type;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed download clears the default image, so the next redraw has no image bitmap.
            marker.setDefaultBitmap(null);
            if (type == marker.getPinStyle()) { // 変化している可能性が有るので再確認
                refreshMarker(marker);
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley can call this right away with a null bitmap while the download is still
            // running. That call is skipped so the placeholder stays until the later call that
            // carries the real image.
            Bitmap bm = response.getBitmap();
            if (isImmediate && bm == null) {
                return;
            }
            marker.setDefaultBitmap(bm);
            if (type == marker.getPinStyle()) { // 変化している可能性が有るので再確認
                refreshMarker(marker);
            }
        }
    }

    private class MarkerIconListener implements ImageLoader.ImageListener {

        private final MarkerItem marker;
        private final PinStyle type;

        public MarkerIconListener(@NonNull MarkerItem marker, @NonNull PinStyle type) {
            this.marker = marker;
            this.type = type;
        }

        private void applyIcon(Bitmap bitmap) {
            // Size 0 selects the primary slot and any other size the secondary slot; the check-in
            // state chooses between the checked and unchecked pair.
            boolean isSmall = (type.getSize() == 0);
            if (type.isCheckedIn()) {
                if (isSmall) {
                    marker.setPrimaryCheckedBitmap(bitmap);
                } else {
                    marker.setSecondaryCheckedBitmap(bitmap);
                }
            } else {
                if (isSmall) {
                    marker.setPrimaryBitmap(bitmap);
                } else {
                    marker.setSecondaryBitmap(bitmap);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            applyIcon(null);
            if (type == marker.getPinStyle()) { // 変化している可能性が有るので再確認
                refreshMarker(marker);
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Unlike MarkerImageListener, an immediate call with a null bitmap is applied as well,
            // storing null until the later callback delivers the image.
            Bitmap bm = response.getBitmap();
            applyIcon(bm);
            if (type == marker.getPinStyle()) { // 変化している可能性が有るので再確認
                refreshMarker(marker);
            }
        }
    }
}

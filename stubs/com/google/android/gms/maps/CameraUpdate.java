// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps is not
// served): a camera move, worked out against the map's current camera and size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update. Bounds are fitted in Web Mercator, where the world is
     * 256 dp wide at zoom 0 and doubles with each zoom level; width and height 0 mean the map's
     * own size (in px).
     */
    CameraPosition apply(CameraPosition current, int mapWidthPx, int mapHeightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom);
        }
        int w = width > 0 ? width : mapWidthPx;
        int h = height > 0 ? height : mapHeightPx;
        double widthDp = Math.max(1, w - 2 * padding) / density;
        double heightDp = Math.max(1, h - 2 * padding) / density;

        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);

        double zoomX = lngSpan > 0 ? log2(widthDp * 360.0 / (lngSpan * 256.0)) : GoogleMap.MAX_ZOOM;
        double zoomY = ySpan > 0 ? log2(heightDp * 2 * Math.PI / (ySpan * 256.0)) : GoogleMap.MAX_ZOOM;
        float fitted = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(bounds.getCenter(), fitted);
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

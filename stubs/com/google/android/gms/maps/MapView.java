// Stand-in for Google Maps' com.google.android.gms.maps.MapView (play-services-maps is not served):
// a plain view holding one stand-in GoogleMap. It draws a flat background with the visible markers
// at their Web Mercator positions around the camera target; there are no map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        pinPaint.setColor(Color.RED);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing to restore: the stand-in keeps no state across instances.
    }

    // The stand-in holds no renderer to resume, pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map is handed over on the main looper, after this call returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        mainHandler.post(() -> callback.onMapReady(map));
    }

    GoogleMap map() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        double world = 256.0 * density * Math.pow(2, camera.zoom);
        double centerX = worldX(camera.target, world);
        double centerY = worldY(camera.target, world);
        float radius = 6 * density;
        for (Marker marker : map.markers()) {
            if (!marker.isVisible()) continue;
            float x = (float) (getWidth() / 2.0 + worldX(marker.getPosition(), world) - centerX);
            float y = (float) (getHeight() / 2.0 + worldY(marker.getPosition(), world) - centerY);
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.getBitmap() : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() * marker.getAnchorU(),
                        y - bitmap.getHeight() * marker.getAnchorV(), null);
            } else {
                canvas.drawCircle(x, y - radius, radius, pinPaint);
            }
        }
    }

    private static double worldX(LatLng latLng, double world) {
        return (latLng.longitude + 180.0) / 360.0 * world;
    }

    private static double worldY(LatLng latLng, double world) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude));
        double mercator = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return (1 - mercator / Math.PI) / 2 * world;
    }
}

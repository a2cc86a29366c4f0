package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.Place;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;

/** What the spot screens' tests share: the stand-in's answers, the device's GPS, the map's pins. */
final class SpotScreens {
    private SpotScreens() {
    }

    /** GET on the stand-in's old API, as the signed-in user. */
    static JSONObject get(BackendServer server, String pathAndQuery) {
        try {
            URL url = new URL("http://127.0.0.1:" + server.port() + "/1.2/" + pathAndQuery);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The title as the app reads it from GET title. */
    static Place title(BackendServer server, int tagId) {
        try {
            return Place.parseList(get(server, "title?lng_type=1&Tag_id=" + tagId).getJSONArray("data")).get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the title page's map button, the way a user opens the map. */
    static Intent mapIntent(BackendServer server, int tagId, String description) {
        TitleTopActivity title = AppDriver.launch(TitleTopActivity.class,
                TitleTopActivity.createIntent(AppDriver.app(), title(server, tagId)));
        AppDriver.waitForText(title, description);
        AppDriver.click(title, R.id.groupCheckMapButton);
        Intent intent = shadowOf(title).getNextStartedActivity();
        assertEquals(MeguriActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The map screen's scene list, once it shows the spots. */
    static ListView sceneList(MeguriActivity map) {
        ListView list = map.findViewById(R.id.listView);
        AppDriver.waitFor("scene list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Location permission granted and the GPS on, with no fix yet. */
    static void gpsOn() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = AppDriver.app().getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static long fixes;

    /** The device reports a GPS fix at the position. */
    static void deviceAt(double latitude, double longitude) {
        gpsOn();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // A minute after the last fix: the shadow drops a fix that comes sooner than the update interval.
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(++fixes));
        LocationManager manager = AppDriver.app().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
        AppDriver.idle();
    }

    /** The markers on the map screen's map that are shown. */
    static List<Marker> pins(Activity activity) {
        List<Marker> pins = new ArrayList<>();
        MapView map = find(activity.getWindow().getDecorView(), MapView.class);
        map.getMapAsync(googleMap -> {
            for (Marker marker : googleMap.getMarkersForTest()) {
                if (marker.isVisible() && !marker.isRemoved()) {
                    pins.add(marker);
                }
            }
        });
        AppDriver.idle();
        return pins;
    }

    /** The rows a list shows, built by its adapter. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Taps a list row as a user does. */
    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        AppDriver.idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

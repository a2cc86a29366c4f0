// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (play-services-maps is not
// served). There is no renderer to load, so initialising always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS). */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        initialized = true;
        return 0;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }
}

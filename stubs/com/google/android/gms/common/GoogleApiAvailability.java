// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability. The served
// play-services-base class asks the phone's Play services app (package, version, signature), which
// a host without that app never has, so every check would fail there. The app only asks whether it
// can get locations; this stand-in hands that question on to Android's LocationManager (which
// Robolectric's shadow feeds): SUCCESS when the device has one. This class replaces the served one
// in target/classes; the served GoogleApi clients that need the Play services app are not used.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS
                : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * There is nothing to install or update on this device, so no error is resolvable by the user
     * and there is no dialog (null, as for any error the user cannot resolve).
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}

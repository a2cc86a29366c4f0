package jp.quameto.anitrip;

import android.location.Location;

import androidx.annotation.Nullable;

import app.util.LocationOverride;

/**
 * Constants shared across the app: API servers, debug dummy locations and SNS names.
 */
public final class AppConstants {

    /**
     * Geofence radius in metres used for a spot that has no gf_radius of its own.
     */
    public static final int MAX_COUNT = 100;

    /**
     * API servers. Local is this machine: its port comes from the system property
     * butaimeguri.api.port, else the api_port setting (ButaimeguriApplication.getApiPort()).
     * The keys are Base64 AES keys: send encrypts app -> server, receive decrypts server -> app.
     * The keys of Prod and Stage are not part of this build.
     */
    public enum ApiServer {
        Prod("backend.example", "backend.example", null, null),
        Stage("stage.backend.example", "stage.backend.example", null, null),
        Local(null, "127.0.0.1", "c3RhbmQtaW4tc2VuZC0xNg==", "c3RhbmQtaW4tcmVjdi0xNg==");

        private final String host;
        private final String domain;
        private final String sendKey;
        private final String receiveKey;

        ApiServer(String host, String domain, String sendKey, String receiveKey) {
            this.host = host;
            this.domain = domain;
            this.sendKey = sendKey;
            this.receiveKey = receiveKey;
        }

        /**
         * Host with port for Local, e.g. "127.0.0.1:8080".
         */
        public String getApiHost() {
            return host != null ? host : domain + ":" + ButaimeguriApplication.getApiPort();
        }

        /**
         * Domain of the session cookie.
         */
        public String getDomain() {
            return domain;
        }

        public String getSendKey() {
            return sendKey;
        }

        public String getReceiveKey() {
            return receiveKey;
        }
    }

    /**
     * Dummy locations offered by the debug settings; None leaves the real location in use.
     */
    public enum Area {
        None("None", null, null),
        Tokyo("Tokyo", 35.681236, 139.767125);

        private final String label;
        private final Double latitude;
        private final Double longitude;

        Area(String label, Double latitude, Double longitude) {
            this.label = label;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getLabel() {
            return label;
        }

        @Nullable
        public Location getLocation() {
            return latitude == null ? null : LocationOverride.createLocation(latitude, longitude);
        }
    }

    public enum SnsService {
        Twitter("twitter", "com.twitter.android"),
        Facebook("facebook", "com.facebook.katana");

        private final String urlPath;
        private final String packageName;

        SnsService(String urlPath, String packageName) {
            this.urlPath = urlPath;
            this.packageName = packageName;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * Appended to SnsService.getUrlPath() to form the SNS auth page path.
     */
    public enum AuthAction {
        SignIn("/signin"),
        SignUp("/signup"),
        Cooperate("/cooperate");

        private final String urlPath;

        AuthAction(String urlPath) {
            this.urlPath = urlPath;
        }

        public String getUrlPath() {
            return urlPath;
        }
    }

    public enum PlaybackState {
        STOP
    }

    private AppConstants() {
    }
}

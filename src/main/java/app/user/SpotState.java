/*
 * Holds a process-wide spot id and mode, both 0 until set. The fields are static, so every
 * instance returned by getInstance reads and writes the same values.
 */
package app.user;

import androidx.annotation.NonNull;

public final class SpotState {


    private static SpotState instance;
    private static long spotId = 0;
    private static int mode = 0;

    private SpotState() {
    }

    @NonNull
    public static SpotState getInstance() {
        if (instance == null)
            instance = new SpotState();

        return instance;
    }

    public int getMode() {
        return mode;
    }

    public long getSpotId() {
        return spotId;
    }

    public void setMode(int mode) {
        SpotState.mode = mode;
    }

    public void setSpotId(long spotId) {
        SpotState.spotId = spotId;
    }
}

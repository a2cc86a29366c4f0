/*
 * Plays one spot's notification. start remembers the spot and the notification, vibrates once and
 * loads the notification's URI into an HLS player. A normal end and both error callbacks go
 * through notifyFinished, which reports the pair to the listener and then clears it.
 */
package app.user;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.NotificationSpot;
import app.model.Spot;
import app.player.HlsPlayer;
import app.player.PlayerBase;

import java.lang.ref.WeakReference;

class SpotRinger implements PlayerBase.PlaybackCallback, PlayerBase.ErrorCallback {
    /**
     * Android reads this as 250 ms off, then 250 ms on; the -1 passed to vibrate means the pattern
     * does not repeat.
     */
    private static final long[] vibrationPattern = {250, 250};

    private final HlsPlayer player;
    private final Vibrator vibrator;
    private Spot group;
    private NotificationSpot item;
    @Nullable
    private WeakReference<RingerListener> listener;

    SpotRinger(@NonNull Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.player = new HlsPlayer(context, this);
        this.player.setErrorListener(this);
    }

    private void notifyFinished() {
        if (listener != null) {
            RingerListener instance = listener.get();
            // If the listener has been collected, the pair is kept and nothing is told that the
            // ring ended.
            if (instance != null) {
                instance.onRingFinished(group, item);
                group = null;
                item = null;
            }
        }
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onPlaybackEnded() {
        notifyFinished();
    }

    /**
     * A sound that cannot be played ends the ring as its end would.
     */
    @Override
    public void onError(@Nullable String msg, @Nullable Exception e) {
        notifyFinished();
    }

    @Override
    public void onPlaybackError(@Nullable String msg, @Nullable Exception e) {
        notifyFinished();
    }

    boolean isPlaying() {
        // Ready or buffering counts as playing, and the controller uses this to drop new
        // selections while a sound is under way.
        return player.isReadyOrBuffering();
    }

    void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    void setListener(@Nullable RingerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    void start(@NonNull Spot group, @NonNull NotificationSpot item) {
        this.group = group;
        this.item = item;

        if (vibrator != null) {
            vibrator.vibrate(vibrationPattern, -1);
        }

        Uri trackUri = Uri.parse(item.getItemUri());
        player.load(trackUri.toString());
    }

    void stop() {
        // stop only resets the player; releasePlayer is still needed to free it.
        if (player != null) {
            player.reset();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public interface RingerListener {
        void onRingFinished(@NonNull Spot group, @NonNull NotificationSpot item);
    }
}

// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer is not served
// and plays no audio on the JVM). It keeps the play state as the real player does and reports each
// change to its listeners on the main looper: IDLE until prepare(); BUFFERING, then READY; the
// position runs on the main looper's clock (SystemClock.uptimeMillis, which Robolectric advances)
// while READY and playWhenReady; ENDED at the end of the media. Nothing is downloaded, so the media
// has a nominal length: 30 s, or what a test sets with setMediaDurationForTest(ms).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    /** What getDuration() answers while there is no prepared media (ExoPlayer's C.TIME_UNSET). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private static volatile long mediaDurationMs = 30_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable becomeReady = this::onBuffered;
    private final Runnable reachEnd = this::onEnd;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs;
    private boolean released;

    /** Test hook: the nominal length of the media that players prepared from now on play. */
    public static void setMediaDurationForTest(long durationMs) {
        mediaDurationMs = durationMs;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private final long durationMs;

    protected SimpleExoPlayer(Context context) {
        this.durationMs = mediaDurationMs;
    }

    @Override
    public void addListener(Player.Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        checkNotReleased();
        this.mediaSource = mediaSource;
        positionMs = 0;
        if (playbackState != STATE_IDLE) {
            startBuffering();
        }
    }

    @Override
    public void prepare() {
        checkNotReleased();
        if (playbackState != STATE_IDLE) {
            return;
        }
        if (mediaSource == null) {
            setState(STATE_ENDED);
            return;
        }
        startBuffering();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    @Override
    public void seekTo(long seekPositionMs) {
        checkNotReleased();
        long duration = getDuration();
        positionMs = Math.max(0, duration == TIME_UNSET ? seekPositionMs : Math.min(seekPositionMs, duration));
        clockStartMs = SystemClock.uptimeMillis();
        if (playbackState == STATE_ENDED && mediaSource != null && positionMs < durationMs) {
            startBuffering();
        } else {
            scheduleEnd();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (isPlaying()) {
            long elapsed = SystemClock.uptimeMillis() - clockStartMs;
            return Math.min(durationMs, positionMs + elapsed);
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return (mediaSource == null || playbackState == STATE_IDLE) ? TIME_UNSET : durationMs;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(becomeReady);
        handler.removeCallbacks(reachEnd);
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) return;
        handler.removeCallbacks(becomeReady);
        handler.removeCallbacks(reachEnd);
        listeners.clear();
        playbackState = STATE_IDLE;
        released = true;
    }

    // Private

    private void startBuffering() {
        handler.removeCallbacks(reachEnd);
        handler.removeCallbacks(becomeReady);
        setState(STATE_BUFFERING);
        handler.post(becomeReady);
    }

    private void onBuffered() {
        clockStartMs = SystemClock.uptimeMillis();
        setState(STATE_READY);
        scheduleEnd();
    }

    private void onEnd() {
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (isPlaying()) {
            handler.postDelayed(reachEnd, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        boolean when = playWhenReady;
        int state = playbackState;
        for (Player.Listener listener : listeners) {
            listener.onPlayerStateChanged(when, state);
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player is released");
        }
    }
}

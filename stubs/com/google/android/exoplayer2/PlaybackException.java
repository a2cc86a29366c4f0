// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackException (ExoPlayer is not
// served): the error a player reports to Player.Listener.onPlayerError.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource (ExoPlayer is not
// served): what a player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

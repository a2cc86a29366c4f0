// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayer (ExoPlayer is not served and
// plays no audio on the JVM): a Player that takes a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void setMediaSource(MediaSource mediaSource);
}

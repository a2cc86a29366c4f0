// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource (ExoPlayer is not
// served). Only the factory type is used: the stand-in player reads nothing.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

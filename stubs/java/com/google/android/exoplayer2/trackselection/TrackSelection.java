// Stand-in for ExoPlayer 2 (media player): a choice among the tracks of a stream.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}

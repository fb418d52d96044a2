// Stand-in for ExoPlayer 2 (media player): picks the tracks a player renders.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

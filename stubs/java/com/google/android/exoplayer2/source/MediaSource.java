// Stand-in for ExoPlayer 2 (media player): the media a player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

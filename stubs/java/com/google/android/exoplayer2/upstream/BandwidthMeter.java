// Stand-in for ExoPlayer 2 (media player): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

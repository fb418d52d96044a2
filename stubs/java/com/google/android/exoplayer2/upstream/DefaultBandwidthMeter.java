// Stand-in for ExoPlayer 2 (media player): the default bandwidth meter (the stand-in measures nothing).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}

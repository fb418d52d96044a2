// Stand-in for ExoPlayer 2 (media player): a track choice that adapts to the bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * Ignores the meter, whose estimates ExoPlayer adapts to.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}

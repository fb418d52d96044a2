// Stand-in for ExoPlayer 2 (media player): the default track selector (the stand-in renders every track).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    /**
     * Ignores the factory.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

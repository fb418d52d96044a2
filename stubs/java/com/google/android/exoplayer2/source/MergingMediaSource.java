// Stand-in for ExoPlayer 2 (media player): plays several sources together (video plus subtitles); keeps its parts.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {
    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}

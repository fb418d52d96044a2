// Stand-in for ExoPlayer 2 (media player): one sample at a URI, such as a subtitle file; keeps its URI and format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource implements MediaSource {
    public final Uri uri;
    public final Format format;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        // Ignores the factory and duration, which ExoPlayer loads the sample with.
        this.uri = uri;
        this.format = format;
    }
}

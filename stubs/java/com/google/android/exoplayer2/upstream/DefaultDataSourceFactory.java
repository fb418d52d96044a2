// Stand-in for ExoPlayer 2 (media player): makes data sources for a user agent (the stand-in reads no data).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Ignores both arguments.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}

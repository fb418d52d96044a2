// Stand-in for ExoPlayer 2 (media player): MIME types.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }
}

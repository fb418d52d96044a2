// Stand-in for ExoPlayer 2 (media player): the format of a track, here a text (subtitle) track.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;

    private Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        // Drops the id, flags and language, which ExoPlayer's Format keeps.
        return new Format(sampleMimeType);
    }
}

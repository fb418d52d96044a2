/*
 * An immutable value object for the source URL, metadata and extra text of a player's current
 * media.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * Media information of a player's current source.
 */
public class MediaInfo {
    private final String source;
    private final String metadata;
    private final String extra;

    public MediaInfo(String source, String metadata, String extra) {
        // No value is checked, so any of the three may be null, and the getters return it
        // unchanged.
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    /** Extra information. */
    public String getExtra() {
        return extra;
    }

    /** Metadata (JSON text). */
    public String getMetadata() {
        return metadata;
    }

    /** Source URL. */
    public String getSource() {
        return source;
    }
}

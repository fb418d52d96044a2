package com.amazon.whisperplay.fling.media.service;

/**
 * Media information of a player's current source.
 */
public class b_2 {
    private final String source;
    private final String metadata;
    private final String extra;

    public b_2(String source, String metadata, String extra) {
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    /** Extra information. */
    public String a() {
        return extra;
    }

    /** Metadata (JSON text). */
    public String b() {
        return metadata;
    }

    /** Source URL. */
    public String c() {
        return source;
    }
}

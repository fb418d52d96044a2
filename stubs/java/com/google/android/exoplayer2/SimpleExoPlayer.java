// Stand-in for ExoPlayer 2 (media player, plain renderer): keeps the prepared source, play state and a position that advances while playing.
package com.google.android.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private MediaSource mediaSource;
    private boolean playWhenReady, released;
    /** Position at uptime `since`; it advances from there while prepared and playing. */
    private long base, since;

    SimpleExoPlayer() {
    }

    /** Like the real player, preparing starts the new source at its default position (0). */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        seekTo(0);
    }

    public void seekTo(long positionMs) {
        base = positionMs;
        since = SystemClock.uptimeMillis();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        base = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        // Unlike ExoPlayer, the position advances with no buffering and no end, so it can pass the
        // media's duration.
        return playing() ? base + SystemClock.uptimeMillis() - since : base;
    }

    public void release() {
        base = getCurrentPosition();
        released = true;
    }

    /** Stand-in inspection: the source last prepared. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Stand-in inspection. */
    public boolean isReleased() {
        return released;
    }

    private boolean playing() {
        return playWhenReady && mediaSource != null && !released;
    }
}

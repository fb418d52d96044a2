/*
 * The contract of a media player driven from outside. It takes a source, transport commands such
 * as play, pause, stop and seek, and volume and mute settings, and it reports status changes to
 * the listeners it keeps. Positions, seek offsets and the update interval are in milliseconds.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * A local media player that the receiver publishes as a remote player service. A call the player
 * refuses throws IllegalArgumentException (bad value) or IllegalStateException (wrong state).
 */
public interface LocalPlayer {

    /**
     * Seek mode.
     */
    enum SeekMode {
        Absolute,
        Relative
    }

    /**
     * Status listener, told of every status change together with the media duration.
     */
    interface StatusListener {
        /**
         * The status carries volume and mute only when its isVolumeSet or isMuteSet returns true;
         * the duration comes alongside because PlayerStatus holds none.
         */
        void onStatusChange(PlayerStatus status, long duration);
    }

    /** Current status. */
    PlayerStatus getStatus();

    /** Play. */
    void play();

    /** Position in milliseconds. */
    long getPosition();

    /** Media information of the current source. */
    MediaInfo getMediaInfo();

    /** Seek to ms, absolute or relative to the position. */
    void seek(SeekMode mode, long ms);

    /** Set mute. */
    void setMute(boolean mute);

    /** Set the interval of position updates in milliseconds. */
    void setPositionUpdateInterval(long intervalMs);

    /** Whether muted. */
    boolean isMute();

    /** Set volume. */
    void setVolume(double volume);

    /** Set the player style. */
    void setPlayerStyle(String style);

    /** Whether a mime type is supported. */
    boolean isMimeTypeSupported(String mimeType);

    /** Add a status listener. */
    void addStatusListener(StatusListener listener);

    /** Send a command to the player. */
    void sendCommand(String command);

    /** Set the media source. */
    void setMediaSource(String url, String mimeType, boolean buffer, boolean autoplay);

    /** Remove a status listener. */
    void removeStatusListener(StatusListener listener);

    void pause();

    void stop();

    long getDuration();

    double getVolume();
}

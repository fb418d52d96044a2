package com.amazon.whisperplay.fling.media.service;

/**
 * A local media player that the receiver publishes as a remote player service. A call the player
 * refuses throws IllegalArgumentException (bad value) or IllegalStateException (wrong state).
 */
public interface a_2 {

    /**
     * Seek mode.
     */
    enum a_3 {
        Absolute,
        Relative
    }

    /**
     * Status listener, told of every status change together with the media duration.
     */
    interface b_2 {
        void onStatusChange(c_2 status, long duration);
    }

    /** Current status. */
    c_2 a();

    /** Play. */
    void b();

    /** Position in milliseconds. */
    long c();

    /** Media information of the current source. */
    com.amazon.whisperplay.fling.media.service.b_2 d();

    /** Seek to ms, absolute or relative to the position. */
    void e(a_3 mode, long ms);

    /** Set mute. */
    void f(boolean mute);

    /** Set the interval of position updates in milliseconds. */
    void g(long intervalMs);

    /** Whether muted. */
    boolean h();

    /** Set volume. */
    void i(double volume);

    /** Set the player style. */
    void j(String style);

    /** Whether a mime type is supported. */
    boolean k(String mimeType);

    /** Add a status listener. */
    void l(b_2 listener);

    /** Send a command to the player. */
    void m(String command);

    /** Set the media source. */
    void n(String url, String mimeType, boolean buffer, boolean autoplay);

    /** Remove a status listener. */
    void o(b_2 listener);

    void pause();

    void stop();

    long getDuration();

    double getVolume();
}

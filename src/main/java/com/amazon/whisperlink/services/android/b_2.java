package com.amazon.whisperlink.services.android;

/**
 * Listener of the connection to the platform.
 */
public interface b_2 {
    void onConnected();

    void onDisconnected();

    /** The connection failed with the given error code. */
    void a(int errorCode);

    /** The disconnection failed with the given error code. */
    void b(int errorCode);
}

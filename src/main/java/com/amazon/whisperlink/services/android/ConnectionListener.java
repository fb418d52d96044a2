/*
 * Callbacks for connect and disconnect results; WhisperLinkBinder reports both kinds of failure
 * with TTransportException.NOT_OPEN.
 */
package com.amazon.whisperlink.services.android;

/**
 * Listener of the connection to the platform.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    /** The connection failed with the given error code. */
    void onConnectFailed(int errorCode);

    /** The disconnection failed with the given error code. */
    void onDisconnectFailed(int errorCode);
}

/*
 * A static entry point that starts and stops the shared platform for listeners. Each request is
 * handed to Threads.runAsync, so results arrive through the listener and never as return values.
 * connect records a listener only after start succeeded, and disconnect calls stop only for a
 * recorded listener, which keeps starts and stops paired.
 */
package com.amazon.whisperlink.services.android;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.platform.PlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.thrift.transport.TTransportException;

import sdk.remote.link.util.Threads;

/**
 * Connects listeners to the process's platform, creating it when the process has none. Each
 * connection holds one start of the platform (start and stop are reference-counted) until it is
 * disconnected. Both run on the background thread of {@link Threads#runAsync}, so the listener
 * hears of them after connect or disconnect has returned, in the order they were asked for.
 */
public class WhisperLinkBinder {
    /** Listeners connected; touched only on the background thread. */
    private static final Set<ConnectionListener> connected = new HashSet<ConnectionListener>();

    /**
     * Connects: onConnected once the platform runs, onConnectFailed(TTransportException.NOT_OPEN)
     * when it could not be started.
     */
    public static void connect(final Context context, final ConnectionListener listener) {
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The platform is created only when none exists, so later connects reuse it.
                    // Any Exception from creating or starting it, a NullPointerException included,
                    // is reported as a failed connect, and the listener is not recorded.
                    if (PlatformManager.getInstance() == null) {
                        PlatformManager.createPlatform(new PlatformContext(context));
                    }
                    PlatformManager.getInstance().start();
                } catch (Exception e) {
                    Log.e("WhisperLinkBinder", "Could not start the platform", e);
                    listener.onConnectFailed(TTransportException.NOT_OPEN);
                    return;
                }
                connected.add(listener);
                listener.onConnected();
            }
        });
    }

    /**
     * Disconnects: onDisconnected once the listener's start of the platform is stopped,
     * onDisconnectFailed(TTransportException.NOT_OPEN) when the listener is not connected.
     */
    public static void disconnect(final ConnectionListener listener) {
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                // The set holds each listener once: connecting one listener twice calls start
                // twice, yet only its first disconnect calls stop, and the second gets NOT_OPEN.
                if (!connected.remove(listener)) {
                    listener.onDisconnectFailed(TTransportException.NOT_OPEN);
                    return;
                }
                PlatformManager.getInstance().stop();
                listener.onDisconnected();
            }
        });
    }
}

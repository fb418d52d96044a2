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
 * hears of them after f or m has returned, in the order they were asked for.
 */
public class a_2 {
    /** Listeners connected; touched only on the background thread. */
    private static final Set<b_2> connected = new HashSet<b_2>();

    /**
     * Connects: onConnected once the platform runs, a(TTransportException.NOT_OPEN) when it could
     * not be started.
     */
    public static void f(final Context context, final b_2 listener) {
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PlatformManager.getInstance() == null) {
                        PlatformManager.createPlatform(new PlatformContext(context));
                    }
                    PlatformManager.getInstance().start();
                } catch (Exception e) {
                    Log.e("WhisperLinkBinder", "Could not start the platform", e);
                    listener.a(TTransportException.NOT_OPEN);
                    return;
                }
                connected.add(listener);
                listener.onConnected();
            }
        });
    }

    /**
     * Disconnects: onDisconnected once the listener's start of the platform is stopped,
     * b(TTransportException.NOT_OPEN) when the listener is not connected.
     */
    public static void m(final b_2 listener) {
        Threads.runAsync(new Runnable() {
            @Override
            public void run() {
                if (!connected.remove(listener)) {
                    listener.b(TTransportException.NOT_OPEN);
                    return;
                }
                PlatformManager.getInstance().stop();
                listener.onDisconnected();
            }
        });
    }
}

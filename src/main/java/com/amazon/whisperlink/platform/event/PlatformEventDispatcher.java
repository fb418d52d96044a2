/*
 * Fans network events out to listeners in the order they were added, gated by a started flag that
 * start and stop flip.
 */
package com.amazon.whisperlink.platform.event;

import com.amazon.whisperlink.platform.listener.PlatformEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.base.core.util.Logger;
import sdk.base.core.util.NetworkEvent;

/**
 * Hands platform events to the added listeners, on the caller's thread, while started. Events
 * dispatched while stopped are dropped; shutdown also forgets the listeners.
 */
public class PlatformEventDispatcher {
    /**
     * The list is copy-on-write, so dispatch walks a snapshot and listeners added or cleared
     * during a dispatch affect only later events; a listener added twice hears each event twice.
     */
    private final List<PlatformEventListener> listeners = new CopyOnWriteArrayList<PlatformEventListener>();
    private volatile boolean started;

    public void addListener(PlatformEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void shutdown() {
        stop();
        listeners.clear();
    }

    public void dispatch(NetworkEvent event) {
        if (!started) {
            Logger.debug("PlatformEventDispatcher", "Not started, dropping " + event);
            return;
        }
        for (PlatformEventListener listener : listeners) {
            // A RuntimeException from one listener is logged so the rest still get the event,
            // while Errors still propagate.
            try {
                listener.onNetworkEvent(event);
            } catch (RuntimeException e) {
                Logger.error("PlatformEventDispatcher", "Listener failed on " + event, e);
            }
        }
    }
}

/*
 * Callback for network changes, called by PlatformEventDispatcher on the dispatching thread.
 */
package com.amazon.whisperlink.platform.listener;

import sdk.base.core.util.NetworkEvent;

/**
 * Receives platform events, added through PlatformManager.addListener.
 */
public interface PlatformEventListener {

    void onNetworkEvent(NetworkEvent event);
}

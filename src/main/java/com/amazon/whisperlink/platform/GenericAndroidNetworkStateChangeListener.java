/*
 * Forwards each connectivity event that the base receiver builds to the PlatformManager singleton.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import sdk.base.core.util.NetworkEvent;

/**
 * Hands network changes to the PlatformManager (channels, then its listeners). AndroidPlatform
 * registers it with its handler, so they arrive on the handler's thread. The routes follow on the
 * next getDeviceDescription, which reads them again.
 */
public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {

    public GenericAndroidNetworkStateChangeListener(Context context, Handler handler, AndroidPlatform platform) {
    }

    @Override
    protected void onNetworkEvent(NetworkEvent event) {
        PlatformManager manager = PlatformManager.getInstance();
        // When no platform exists getInstance() is null, and the event is then dropped, not queued
        // for later.
        if (manager != null) {
            manager.onNetworkEvent(event);
        }
    }
}

package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import sdk.base.core.util.NetworkEvent;

/**
 * Hands network changes to the PlatformManager (channels, then its listeners) on the platform's
 * handler, then refreshes the platform's routes.
 */
public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {
    private final Handler handler;
    private final AndroidPlatform platform;

    public GenericAndroidNetworkStateChangeListener(Context context, Handler handler, AndroidPlatform platform) {
        this.handler = handler;
        this.platform = platform;
    }

    @Override
    protected void onNetworkEvent(final NetworkEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlatformManager manager = PlatformManager.getInstance();
                if (manager != null) {
                    manager.onNetworkEvent(event);
                }
                platform.addRoutes();
            }
        });
    }
}

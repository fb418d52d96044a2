/*
 * A base receiver that reduces each connectivity broadcast to a connected flag and a network type
 * name and passes them to the subclass.
 */
package com.amazon.whisperlink.port.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sdk.base.core.util.NetworkEvent;

/**
 * Turns connectivity broadcasts into {@link NetworkEvent}s.
 */
public abstract class NetworkStateChangeListener extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Connected needs an active network that reports itself connected and a broadcast not
        // flagged as having no connectivity; with no ConnectivityManager or no active network the
        // event is disconnected with a null type.
        boolean connected = info != null && info.isConnected()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        onNetworkEvent(new NetworkEvent(connected, info != null ? info.getTypeName() : null));
    }

    protected abstract void onNetworkEvent(NetworkEvent event);
}

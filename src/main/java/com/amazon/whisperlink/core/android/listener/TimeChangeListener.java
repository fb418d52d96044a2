/*
 * Logs each wall-clock or time-zone change broadcast together with the current time in
 * milliseconds; it must be registered with the filter from getIntentFilter to hear both actions.
 */
package com.amazon.whisperlink.core.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import sdk.base.core.util.Logger;

/**
 * Notes changes of the device's clock or time zone in the log.
 */
public class TimeChangeListener extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("TimeChangeListener", intent.getAction() + ", now " + System.currentTimeMillis());
    }
}

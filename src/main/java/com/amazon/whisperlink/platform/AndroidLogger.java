package com.amazon.whisperlink.platform;

import android.content.Context;
import android.util.Log;

import sdk.base.core.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A default implementation of a console logger appropriate for Andoid AOSP
 * implementation of the platform.
 */
public class AndroidLogger implements Logger.LogHandler {

    /**
     * Fixed at construction. Debuggable apps always emit debug messages, whatever
     * Logger.debugEnabled says.
     */
    private final boolean verbose;

    /**
     * Constructor for AndroidLogger instance.
     * 
     * @param context - instance of the Android context
     */
    public AndroidLogger(Context context) {
        // Bitmask test: any app with FLAG_DEBUGGABLE set in its application flags counts as
        // verbose.
        verbose = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Trace a message of type 'Error'.
     * 
     * @param traceType Type of the trace message
     * @param message Trace message
     * @param exception The exception to be traced
     */
    @Override
    public void error(String traceType, String message, Throwable exception) {
        // Every level uses the same tag and the "type - message" layout. For example, ("Net",
        // "down") is logged as "Net - down".
        Log.e("WhisperLink", String.format("%s - %s", traceType, message), exception);
    }

    /**
     * Traces a callback.
     * 
     * @param from Name of the class performing the callback.
     * @param to Name of the class accepting the callback.
     * @param info Additional information which needs to get traced.
     * @param phase Callback phase.
     */
    @Override
    public void callback(String from, String to, String info, Phase phase) {
        // no implementation
    }

    /**
     * Records a metric.
     * 
     * @param metrics Metrics object the value belongs to.
     * @param name Name of the metric.
     * @param type Type of the metric.
     * @param value Value of the metric.
     */
    @Override
    public void metric(Metrics metrics, String name, MetricType type, double value) {
        // no implementation
    }

    /**
     * @return a {@link Metrics} object, always null here.
     */
    @Override
    public Metrics createMetrics() {
        // no implementation
        return null;
    }

    /**
     * Trace a message of type 'Warning'.
     * 
     * @param traceType Type of the trace message
     * @param message Trace message
     * @param exception The exception to be traced
     */
    @Override
    public void warning(String traceType, String message, Throwable exception) {
        Log.w("WhisperLink", String.format("%s - %s", traceType, message), exception);
    }

    /**
     * Trace a message of type 'Info'.
     * 
     * @param traceType Type of the trace message
     * @param message Trace message
     * @param exception The exception to be traced
     */
    @Override
    public void info(String traceType, String message, Throwable exception) {
        Log.i("WhisperLink", String.format("%s - %s", traceType, message), exception);
    }

    /**
     * Trace a message of type 'Debug', only for debuggable apps or when debug
     * logging is enabled.
     * 
     * @param traceType Type of the trace message
     * @param message Trace message
     * @param exception The exception to be traced
     */
    @Override
    public void debug(String traceType, String message, Throwable exception) {
        // Logger.debugEnabled is read on each call, so switching it at runtime takes effect at
        // once. Debuggable apps log regardless.
        if (verbose || Logger.debugEnabled) {
            Log.d("WhisperLink", String.format("%s - %s", traceType, message), exception);
        }
    }

    /**
     * @return Create all components that are needed for the platform.
     */
    public Map<Class<? extends PlatformComponent>, PlatformComponent> createComponentMap() {
        // Returns a new mutable map on each call. AndroidPlatform puts its components into it, so
        // platforms never share one map.
        return new HashMap<Class<? extends PlatformComponent>, PlatformComponent>();
    }

}

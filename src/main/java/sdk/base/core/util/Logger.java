/*
 * Static logging front that forwards errors, warnings, info, debug text and metrics to one
 * swappable handler. Each call reads the volatile handler once into a local, so setHandler(null)
 * on another thread cannot cause a null call midway; with no handler every call does nothing.
 */
package sdk.base.core.util;

/**
 * The platform's log. Messages go to the installed {@link LogHandler}; without one they are
 * dropped.
 */
public class Logger {

    /**
     * Writes log messages and metrics somewhere.
     */
    public interface LogHandler {
        /** Phase of a traced callback. */
        enum Phase { BEGIN, END }

        /** What a metric call does. */
        enum MetricType { RECORD }

        /** A set of metrics recorded together. */
        interface Metrics {
        }

        /**
         * Every logging method takes a cause, which Logger passes as null for info and debug.
         */
        void error(String tag, String message, Throwable t);

        void warning(String tag, String message, Throwable t);

        void info(String tag, String message, Throwable t);

        void debug(String tag, String message, Throwable t);

        void callback(String from, String to, String info, Phase phase);

        void metric(Metrics metrics, String name, MetricType type, double value);

        Metrics createMetrics();
    }

    /** Lets handlers log debug messages of apps that are not debuggable. */
    public static volatile boolean debugEnabled;

    private static volatile LogHandler handler;

    public static void setHandler(LogHandler logHandler) {
        handler = logHandler;
    }

    public static void error(String tag, String message, Throwable t) {
        LogHandler h = handler;
        if (h != null) h.error(tag, message, t);
    }

    public static void warnWithCause(String tag, String message, Throwable t) {
        LogHandler h = handler;
        if (h != null) h.warning(tag, message, t);
    }

    public static void warn(String tag, String message) {
        // Passes a null cause to the handler.
        warnWithCause(tag, message, null);
    }

    public static void info(String tag, String message) {
        LogHandler h = handler;
        if (h != null) h.info(tag, message, null);
    }

    public static void debug(String tag, String message) {
        LogHandler h = handler;
        if (h != null) h.debug(tag, message, null);
    }

    /**
     * Debug output that is only wanted while debug logging is enabled.
     */
    public static void verbose(String tag, String message) {
        // Needs both debugEnabled and an installed handler; with debugEnabled false the message is
        // dropped even when a handler is set.
        if (debugEnabled) debug(tag, message);
    }

    public static void metric(LogHandler.Metrics metrics, String name, LogHandler.MetricType type, double value) {
        LogHandler h = handler;
        // Metrics go to the same handler as log text and are dropped without one.
        if (h != null) h.metric(metrics, name, type, value);
    }
}

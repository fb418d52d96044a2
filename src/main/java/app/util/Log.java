/*
 * Sends tagged messages to one java.util.logging logger and gathers per-session metrics. A Session
 * accumulates counters and timer durations under its own lock, and record hands each operation to
 * it, logging at FINE whatever a RECORD returns.
 */
package app.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging through java.util.logging (logger "app"), each message prefixed with its tag, and
 * metrics gathered in sessions that are logged when recorded.
 */
public final class Log {

    private static final Logger logger = Logger.getLogger("app");

    private Log() {
    }

    public static void debug(String tag, String message) {
        logger.log(Level.FINE, tag + " " + message);
    }

    public static void info(String tag, String message) {
        logger.log(Level.INFO, tag + " " + message);
    }

    public static void notice(String tag, String message) {
        // Logs at the same INFO level as info.
        logger.log(Level.INFO, tag + " " + message);
    }

    public static void warning(String tag, String message) {
        logger.log(Level.WARNING, tag + " " + message);
    }

    public static void warn(String tag, String message, Throwable cause) {
        logger.log(Level.WARNING, tag + " " + message, cause);
    }

    public static void error(String tag, String message, Throwable cause) {
        logger.log(Level.SEVERE, tag + " " + message, cause);
    }

    /**
     * Same SEVERE level and cause as error.
     */
    public static void severe(String tag, String message, Throwable cause) {
        logger.log(Level.SEVERE, tag + " " + message, cause);
    }

    public static Metrics.Session startSession() {
        return new Metrics.Session();
    }

    /**
     * Applies one metric operation to the session. RECORD logs what the session has counted and
     * timed so far, and starts it afresh; timers still running stay.
     */
    public static void record(Metrics.Session session, String name, Metrics.Op op, double value) {
        // apply returns non-null only for a RECORD that has something counted or timed, so
        // recording an empty session logs nothing.
        String recorded = session.apply(name, op, value);
        if (recorded != null) {
            logger.log(Level.FINE, "Metrics " + recorded);
        }
    }

    public static final class Metrics {

        private Metrics() {
        }

        public enum Op {
            COUNTER, START_TIMER, STOP_TIMER, REMOVE_TIMER, RECORD
        }

        public static final class Session {

            /**
             * LinkedHashMap keeps names in first-use order in the logged text.
             */
            private final Map<String, Double> counters = new LinkedHashMap<>();
            private final Map<String, Long> timings = new LinkedHashMap<>();
            /**
             * Start times from System.nanoTime, by name. RECORD does not clear them, so a timer
             * can run across a record.
             */
            private final Map<String, Long> started = new HashMap<>();

            synchronized String apply(String name, Op op, double value) {
                // RECORD ignores name and value.
                if (op == Op.RECORD) {
                    if (counters.isEmpty() && timings.isEmpty()) {
                        return null;
                    }
                    String recorded = "counters=" + counters + " timers(ms)=" + timings;
                    counters.clear();
                    timings.clear();
                    return recorded;
                }
                // A null name is ignored for every op except RECORD.
                if (name == null) {
                    return null;
                }
                switch (op) {
                    case COUNTER:
                        // Values add up under one name: 2.0 then 3.5 give 5.5.
                        counters.merge(name, value, Double::sum);
                        break;
                    case START_TIMER:
                        // Starting a timer that is already running restarts it from now.
                        started.put(name, System.nanoTime());
                        break;
                    case STOP_TIMER:
                        Long start = started.remove(name);
                        if (start != null) {
                            // Elapsed nanoseconds are truncated to whole milliseconds and added to
                            // the name's earlier total, so 2,700,000 ns adds 2. A stop with no
                            // matching start is ignored.
                            timings.merge(name, (System.nanoTime() - start) / 1000000L, Long::sum);
                        }
                        break;
                    default:
                        // Reached by REMOVE_TIMER, which drops a running timer without timing it;
                        // RECORD returned earlier.
                        started.remove(name);
                }
                return null;
            }
        }
    }
}

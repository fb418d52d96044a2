/*
 * Each call logs one line at info level, so record("fps", "30") writes fps=30 under the
 * StatsLogger tag.
 */
package sdk.remote.receiver.media.core.metrics;

import android.util.Log;

/**
 * Writes receiver statistics (one named value each) to the log.
 */
public class StatsLogger {
    public static void record(String name, String value) {
        Log.i("StatsLogger", name + "=" + value);
    }
}

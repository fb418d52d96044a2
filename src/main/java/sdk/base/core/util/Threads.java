/*
 * Thin delegate that forwards named task launches to the app's own thread helper.
 */
package sdk.base.core.util;

/**
 * Thread helpers of the platform; the threads are those of app.util.Threads.
 */
public class Threads {

    /**
     * Runs the task on a new daemon thread with the given name.
     */
    public static void runNamed(String name, Runnable task) {
        app.util.Threads.spawnNamed(name, task);
    }
}

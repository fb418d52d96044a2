package sdk.base.core.util;

/**
 * Thread helpers.
 */
public class Threads {

    /**
     * Runs the task on a new thread with the given name.
     */
    public static void runNamed(String name, Runnable task) {
        new Thread(task, name).start();
    }
}

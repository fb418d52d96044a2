/*
 * Starts a daemon thread with the given name at once and returns it; as a daemon it does not keep
 * the JVM alive.
 */
package app.util;

/**
 * Named background threads.
 */
public final class Threads {

    private Threads() {
    }

    /**
     * Runs the task on a new daemon thread with the given name.
     */
    public static Thread spawnNamed(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

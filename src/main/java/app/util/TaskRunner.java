/*
 * Runs named tasks on a bounded pool of daemon threads that queues nothing, and offers a
 * randomized sleep for retry loops. A submitted task runs under its own thread name, and the
 * previous name comes back afterwards for the thread's next task.
 */
package app.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A bounded pool of named daemon threads for long-running tasks. A task is handed straight to a
 * thread: when all threads are busy, {@link #submit} throws RejectedExecutionException.
 */
public class TaskRunner {

    private final ThreadPoolExecutor executor;

    public TaskRunner(final String name, int maxThreads) {
        // Core size 0 with a 60-second keep-alive lets idle threads end, so an unused runner holds
        // no threads; every thread is created with the runner's name.
        executor = new ThreadPoolExecutor(0, maxThreads, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), r -> {
                    Thread thread = new Thread(r, name);
                    thread.setDaemon(true);
                    return thread;
                });
    }

    /**
     * Runs the task on a free thread, named after the task while it runs.
     */
    public void submit(final String name, final Runnable task) {
        executor.execute(() -> {
            Thread thread = Thread.currentThread();
            String previous = thread.getName();
            thread.setName(name);
            try {
                task.run();
            } finally {
                thread.setName(previous);
            }
        });
    }

    /**
     * Holds the calling thread for a random time between minMillis and maxMillis.
     */
    public void backoff(long minMillis, long maxMillis) {
        try {
            // The upper bound of nextLong is exclusive, hence the +1: backoff(100, 200) sleeps 100
            // to 200 ms, and a minMillis above maxMillis throws IllegalArgumentException.
            Thread.sleep(ThreadLocalRandom.current().nextLong(minMillis, maxMillis + 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

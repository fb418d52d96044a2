/*
 * Being a daemon, the single thread does not keep the process alive, and a slow task holds back
 * every task queued after it.
 */
package sdk.remote.link.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background work of the receiver. Tasks run one at a time in submission order, so a connect, a
 * service start, its stop and the disconnect happen in the order they were asked for.
 */
public class Threads {
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WhisperLink_async");
            t.setDaemon(true);
            return t;
        }
    });

    public static void runAsync(Runnable task) {
        // The single-thread executor queues without bound, so this returns without waiting for the
        // task.
        ASYNC.execute(task);
    }
}

/*
 * Runs submitted tasks one at a time, in submission order, on a single low-priority daemon thread
 * shared through getInstance.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SingleThreadDispatcher implements TaskExecutor {

    // keep reference so we don't have to create a new instance every time.
    private static SingleThreadDispatcher instance;
    // for executing tasks in sequence
    private static ExecutorService executor;

    public SingleThreadDispatcher() {
        // Daemon threads don't keep the process alive, so queued tasks may not run before exit;
        // the executor is static, so each construction replaces it.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(Thread.MIN_PRIORITY);
                t.setDaemon(true);
                ErrorLogger.debug("newThread on Executor");
                return t;
            }
        });
    }

    public static TaskExecutor getInstance() {

        if (instance == null)
            instance = new SingleThreadDispatcher();
        return instance;
    }

    @Override
    public void submit(final PrioritizedTask task) {
        // The task's execute runs on the executor thread, not the caller's; submit returns before
        // it finishes.
        executor.submit(new Runnable() {
            public void run() {
                task.execute();
                task.getPriority();
            }
        }
        );

    }
}

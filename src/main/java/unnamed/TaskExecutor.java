/*
 * A singleton whose post always queues the runnable on the main looper's Handler and never runs it
 * inline, even when called from the main thread. getWorker and getExecutor return the same cached
 * thread pool, which creates threads on demand and reuses idle ones.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts to the main looper, and holds the one background executor of the library.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static Executor getWorker() {
        return WORKER;
    }

    public static Executor getExecutor() {
        return WORKER;
    }
}

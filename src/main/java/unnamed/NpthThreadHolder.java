/*
 * Lazily starts one process-wide NamedWorkerThread and hands out either it or its HandlerThread.
 * Double-checked locking on a volatile field makes concurrent first calls create and start the
 * thread once.
 */
package unnamed;

import android.os.HandlerThread;

public class NpthThreadHolder {
    private static volatile NamedWorkerThread threadInstance;

    public static HandlerThread getHandlerThread() {
        if (threadInstance == null) {
            synchronized (NpthThreadHolder.class) {
                if (threadInstance == null) {
                    threadInstance = new NamedWorkerThread("default_npth_thread");
                    threadInstance.start();
                }
            }
        }
        return threadInstance.getThread();
    }

    public static NamedWorkerThread getWorker() {
        if (threadInstance == null) {
            getHandlerThread();
        }
        return threadInstance;
    }
}

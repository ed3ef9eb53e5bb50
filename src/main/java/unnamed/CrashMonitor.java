/*
 * Installs, at most once, a default uncaught-exception handler that logs each crash and forwards
 * it to the handler installed before it. start is synchronized and checks the volatile running
 * flag, so repeat calls never stack wrappers, and isRunning reads that flag without locking.
 */
package unnamed;

/**
 * Java crash monitoring: a default uncaught-exception handler that logs the crash and hands it on.
 */
public class CrashMonitor {
    private static volatile boolean running = false;

    public static synchronized void start() {
        if (running) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LogUtil.error("ssp_crash", "uncaught in " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
        running = true;
    }

    public static boolean isRunning() {
        return running;
    }
}

/*
 * Static access point to one CrashConfig, created once in the static initializer, and to checks of
 * whether crash monitoring is running.
 */
package unnamed;

import com.apm.insight.nativecrash.NativeImpl;

public class CrashReporter {
    private static CrashConfig reporter;
    private static volatile boolean initialized = false;
    private static boolean enabled = false;

    static {
        reporter = new CrashConfig();
    }

    public CrashReporter() {
    }

    public static CrashConfig getReporter() {
        return reporter;
    }

    public static boolean isNativeEnabled() {
        // Native capture counts as on even with CrashMonitor stopped, whenever NativeImpl.e() is
        // true.
        return CrashMonitor.isRunning() || NativeImpl.e();
    }

    public static boolean isJavaEnabled() {
        return CrashMonitor.isRunning();
    }

    public static boolean isEnabled() {
        return enabled;
    }
}

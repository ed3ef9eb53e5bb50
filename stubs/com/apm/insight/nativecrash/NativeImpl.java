// Stand-in for the crash SDK's native bridge: no native library loads here, so native capture is off.
package com.apm.insight.nativecrash;

public class NativeImpl {
    /**
     * Whether native crash capture is on.
     */
    public static boolean e() {
        return false;
    }
}

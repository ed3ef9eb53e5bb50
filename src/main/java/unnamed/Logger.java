/*
 * Forwards a debug message, with a throwable that may be null, to Log.d.
 */
package unnamed;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}

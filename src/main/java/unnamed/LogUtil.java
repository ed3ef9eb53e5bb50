/*
 * Forwards an error message and its throwable to Android's Log.e.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

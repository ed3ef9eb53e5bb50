/*
 * A HandlerThread created under a given name; getThread returns the thread itself.
 */
package unnamed;

import android.os.HandlerThread;

public class NamedWorkerThread extends HandlerThread {
    public NamedWorkerThread(String name) {
        super(name);
    }

    public HandlerThread getThread() {
        return this;
    }
}

package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Checks on the main looper, every interval, whether a view is shown with at least a given share
 * of its area on screen, and tells the listener when that changes.
 */
public class VisibilityTracker {
    private final View view;
    private final float minRatio;
    private final int intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect rect = new Rect();
    private Listener listener;
    // null until the first check, which reports either way.
    private Boolean inView;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            boolean visible = isInView();
            if (inView == null || inView != visible) {
                inView = visible;
                if (visible) listener.onInView();
                else listener.onOutOfView();
            }
            handler.postDelayed(this, intervalMs);
        }
    };

    public VisibilityTracker(View view, float minRatio, int intervalMs) {
        this.view = view;
        this.minRatio = minRatio;
        this.intervalMs = intervalMs;
    }

    private boolean isInView() {
        long area = (long) view.getWidth() * view.getHeight();
        return view.isShown() && area > 0 && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() >= minRatio * area;
    }

    public void start(Listener listener) {
        this.listener = listener;
        inView = null;
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }

    public interface Listener {
        void onInView();

        void onOutOfView();
    }
}

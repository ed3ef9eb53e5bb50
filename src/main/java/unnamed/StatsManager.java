/*
 * A process-wide singleton that tallies events per AdEventType in a map and keeps the latest
 * progress value. Every method locks the instance, so updates made from different threads are
 * serialized. reset empties the tallies and sets the progress back to 0.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the events reported for the ads on show and keeps the last play progress.
 */
public class StatsManager {
    private static final StatsManager INSTANCE = new StatsManager();
    private final Map<AdEventType, Integer> eventCounts = new HashMap<>();
    private int lastProgress;

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    synchronized void count(AdEventType type) {
        Integer n = eventCounts.get(type);
        // A type's first count stores 1, and getCount returns 0 for any type never counted.
        eventCounts.put(type, n == null ? 1 : n + 1);
    }

    synchronized int getCount(AdEventType type) {
        Integer n = eventCounts.get(type);
        return n == null ? 0 : n;
    }

    synchronized void setProgress(int progress) {
        lastProgress = progress;
    }

    public synchronized void reset() {
        eventCounts.clear();
        lastProgress = 0;
    }
}

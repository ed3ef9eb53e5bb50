/*
 * Callbacks VideoPlayer fires for prepare, start, completion, errors and size changes.
 */
package unnamed;

/**
 * Events of a VideoPlayer.
 */
public interface PlayerListener {
    void onPrepared();

    void onStarted();

    void onCompletion();

    void onError(AdEventType type);

    void onVideoSizeChanged(int width, int height);
}

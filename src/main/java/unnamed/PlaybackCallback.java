package unnamed;

/**
 * Playback events of a VideoPlayerView, implemented by the library's caller.
 */
public interface PlaybackCallback {
    void onVideoStart(AdData ad);

    void onVideoResume(AdData ad);

    void onVideoPause(AdData ad);

    void onVideoStop(AdData ad);

    void onVideoComplete(AdData ad);

    void onVideoError(AdData ad, int what, int extra);

    void onVideoProgress(AdData ad, int duration, int progress);

    void onVideoVolumeChanged(AdData ad, float volume);
}

/*
 * Relays VideoPlayer events to its VideoAdView. Each handler writes owner.playState first, because
 * setPlayState does not store the state, and then calls setPlayState for timers and listener
 * notification. Errors either start the next attempt through startPlayback or end in CANCEL with
 * the error reported.
 */
package unnamed;

class PlayerCallback implements PlayerListener {
    final  VideoAdView owner;
    PlayerCallback(VideoAdView videoAdView){
        this.owner = videoAdView;
    }

    @Override
    public void onPrepared() {
        // Without a surface the view waits in PREPARING; onSurfaceTextureAvailable moves it on.
        int state = owner.surfaceReady.get() ? VideoAdView.PLAY_STATE_START : VideoAdView.PLAY_STATE_PREPARING;
        owner.playState = state;
        owner.setPlayState(state);
    }

    @Override
    public void onStarted() {
        owner.playState = VideoAdView.PLAY_STATE_PLAYING;
        owner.setPlayState(VideoAdView.PLAY_STATE_PLAYING);
    }

    @Override
    public void onCompletion() {
        owner.playState = VideoAdView.PLAY_STATE_COMPLETED;
        // COMPLETED also marks the view's loadState, so isCompleted stays true through the replay
        // phase that follows.
        owner.setPlayState(VideoAdView.PLAY_STATE_COMPLETED);
        // REPLAYING: the running progress timer counts the replay time and ends with RESET.
        owner.playState = VideoAdView.PLAY_STATE_REPLAYING;
    }

    @Override
    public void onError(AdEventType type) {
        // retryIndex already counts the failed attempt, so after the first failure shouldRetry is
        // asked about index 1.
        if (VideoAdView.shouldRetry(owner, owner.retryIndex, type)) {
            owner.startPlayback();
        } else {
            owner.playState = VideoAdView.PLAY_STATE_CANCEL;
            owner.setPlayState(VideoAdView.PLAY_STATE_CANCEL);
            AdEventReporter.getInstance().trackCreativeEvent(owner.adItem, type, null);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (owner.listener != null) owner.listener.onVideoSizeChanged(width, height);
    }
}

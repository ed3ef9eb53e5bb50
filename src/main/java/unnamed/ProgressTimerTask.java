package unnamed;

import java.util.TimerTask;

/**
 * The once-a-second progress tick of a VideoAdView.
 */
class ProgressTimerTask extends TimerTask {
    private final VideoAdView videoAdView;

    ProgressTimerTask(VideoAdView videoAdView) {
        this.videoAdView = videoAdView;
    }

    @Override
    public void run() {
        videoAdView.updateProgress();
    }
}

package unnamed;

import android.view.ViewTreeObserver;

/**
 * Window focus of a banner: gaining it plays when allowed, losing it pauses.
 */
class FocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    private final BannerAdView bannerAdView;

    FocusListener(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            bannerAdView.handleVisibility(bannerAdView.isPlayAllowed());
        } else {
            bannerAdView.pausePlayback();
        }
    }
}

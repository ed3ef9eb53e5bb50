/*
 * Implements CountdownTimer.Callback: a network change with isWifi false calls pausePlayback on
 * the banner, and gaining Wi-Fi does nothing.
 */
package unnamed;

/**
 * Leaving Wi-Fi pauses the banner.
 */
class WifiListener implements CountdownTimer.Callback {
    private final BannerAdView bannerAdView;

    WifiListener(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onNetworkChanged(boolean isWifi) {
        if (!isWifi) {
            bannerAdView.pausePlayback();
        }
    }
}

package unnamed;

/**
 * Volume changes of the system reach the banner's host while its sound is on.
 */
class TimerListener implements CountdownTimer.Listener {
    private final BannerAdView bannerAdView;

    TimerListener(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (bannerAdView.soundOn && bannerAdView.playerHost != null) {
            ((VideoAdView) bannerAdView.playerHost).setVolume(volume, volume);
        }
    }
}

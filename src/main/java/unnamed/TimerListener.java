package unnamed;

/**
 * Volume changes of the system reach the banner's host while it is audible: BannerAdView mutes
 * when its soundOn flag is true, so that is the flag false.
 */
class TimerListener implements CountdownTimer.Listener {
    private final BannerAdView bannerAdView;

    TimerListener(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (!bannerAdView.soundOn && bannerAdView.playerHost != null) {
            ((VideoAdView) bannerAdView.playerHost).setVolume(volume, volume);
        }
    }
}

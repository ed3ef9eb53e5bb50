package unnamed;

import android.view.View;

/**
 * A click on the end card's download button hands the banner's ad to ClickHandler.
 */
class DownloadListener2 implements View.OnClickListener {
    private final BannerAdView bannerAdView;

    DownloadListener2(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void onClick(View v) {
        ClickHandler.handle(v.getContext(), bannerAdView.player.getAdData(), null);
    }
}

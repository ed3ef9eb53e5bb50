package com.mcto.sspsdk.ad.banner;

import unnamed.BannerAdView;

/**
 * Playback events of a banner, each with the position BannerAdView reports. The caller implements
 * it.
 */
public interface BannerAdHandler extends BannerAdView.PlayerEventListener {
    void onVideoStart(int position);

    void onVideoPause(int position);

    void onVideoStop(int position);

    void onVideoComplete(int position);

    void onVideoError(int position);

    void onVideoScroll(int position);
}

/*
 * Holds two options the caller fixes when building a roll: whether the landing page starts a
 * download on its own, and whether the roll is muted.
 */
package com.mcto.sspsdk;

/**
 * The caller's options for a roll.
 */
public class QyAdSlot {
    private final boolean autoDownloadInLandingPage;
    private final boolean mute;

    public QyAdSlot(boolean autoDownloadInLandingPage, boolean mute) {
        this.autoDownloadInLandingPage = autoDownloadInLandingPage;
        this.mute = mute;
    }

    public boolean isAutoDownloadInLandingPage() {
        return autoDownloadInLandingPage;
    }

    public boolean isMute() {
        return mute;
    }
}

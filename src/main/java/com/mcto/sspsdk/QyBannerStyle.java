package com.mcto.sspsdk;

/**
 * Banner styles: TITLEIN shows the title strip over the video, STRIP hides the mute button.
 */
public enum QyBannerStyle {
    QYBANNER_TITLEIN,
    QYBANNER_STRIP
}

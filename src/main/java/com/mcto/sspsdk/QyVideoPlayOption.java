package com.mcto.sspsdk;

/**
 * When a video may play: always, or only on Wi-Fi.
 */
public enum QyVideoPlayOption {
    ALWAYS,
    WIFI
}

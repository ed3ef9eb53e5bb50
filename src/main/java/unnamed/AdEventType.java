/*
 * Kinds of ad event; their names are the tracking keys AdData looks up.
 */
package unnamed;

public enum AdEventType {
    AD_EVENT_LOADING,
    AD_EVENT_START,
    AD_EVENT_STOP,
    AD_EVENT_CLICK,
    AD_EVENT_DEEPLINK,
    AD_EVENT_CLOSE,
    AD_EVENT_FAILURE_HTTP_ERROR,
    /**
     * 播放器准备超时
     */
    AD_EVENT_FAILURE_TIMEOUT
}

/*
 * Names under which tracking requests send their query parameters.
 */
package unnamed;

public enum AdParamKey {
    KEY_VIEW_COORDINATE,
    KEY_AD_VIEW_RECT,
    KEY_CLICK_COORDINATE
}

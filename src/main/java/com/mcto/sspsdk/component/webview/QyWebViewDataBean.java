/*
 * Copies landing-page parameters from a JSON object once, in the constructor, into final fields
 * that plain getters return. Every value is read through JSONObject's opt methods, so a missing or
 * wrong-typed key never throws: numbers fall back to 0 and booleans to false. Later changes to the
 * JSON object are not reflected here.
 */
package com.mcto.sspsdk.component.webview;

import org.json.JSONObject;

/**
 * 落地页参数，每个 getter 读取同名的 key；缺省的字符串为 ""。
 */
public class QyWebViewDataBean {
    private final String url;
    private final String downloadUrl;
    private final String fallbackUrl;
    private final String scriptUrl;
    private final String extInfo;
    private final String deepLink;
    private final String downloadExtra;
    private final int downloadType;
    private final boolean downloadButtonEnabled;
    private final boolean touchRequired;
    private final boolean autoDownload;
    private final boolean adLandingPage;

    /**
     * A null json throws NullPointerException at the first optString call, so the caller must pass
     * a real object.
     */
    public QyWebViewDataBean(JSONObject json) {
        url = json.optString("url");
        downloadUrl = json.optString("downloadUrl");
        fallbackUrl = json.optString("fallbackUrl");
        scriptUrl = json.optString("scriptUrl");
        extInfo = json.optString("extInfo");
        deepLink = json.optString("deepLink");
        downloadExtra = json.optString("downloadExtra");
        // optInt also accepts numeric strings, so "2" gives 2, while "abc" gives 0.
        downloadType = json.optInt("downloadType");
        // optBoolean accepts true and false or their string forms; any other value gives false.
        downloadButtonEnabled = json.optBoolean("downloadButtonEnabled");
        touchRequired = json.optBoolean("touchRequired");
        autoDownload = json.optBoolean("autoDownload");
        adLandingPage = json.optBoolean("adLandingPage");
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDownloadExtra() {
        return downloadExtra;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public boolean isDownloadButtonEnabled() {
        return downloadButtonEnabled;
    }

    public boolean isTouchRequired() {
        return touchRequired;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public boolean isAdLandingPage() {
        return adLandingPage;
    }
}

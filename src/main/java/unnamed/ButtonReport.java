/*
 * Pairs a download button and its page name with the download and fallback URLs that
 * DownloadButtonView reads. Both URLs stay null until setDownloadInfo is called, and until then
 * the button reports not downloading.
 */
package unnamed;

import com.mcto.sspsdk.component.button.DownloadButtonView;

/**
 * 下载按钮的上报信息：所在页面与下载地址、兜底地址。
 */
public class ButtonReport {
    private final DownloadButtonView button;
    private final String page;
    private String downloadUrl;
    private String fallbackUrl;

    public ButtonReport(DownloadButtonView button, String page) {
        this.button = button;
        this.page = page;
    }

    public void setDownloadInfo(String downloadUrl, String fallbackUrl) {
        this.downloadUrl = downloadUrl;
        this.fallbackUrl = fallbackUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}

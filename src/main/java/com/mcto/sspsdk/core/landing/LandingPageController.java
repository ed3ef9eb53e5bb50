package com.mcto.sspsdk.core.landing;

import unnamed.LandingPageView;

/**
 * 落地页事件回调，由调用方实现。
 */
public interface LandingPageController extends LandingPageView.LandingPageListener {
    /** 页面拦截到的每个带 scheme 的 URL */
    void onUrlIntercepted(String url);

    /** 页面发起了下载 */
    void onDownloadStart();

    /** 下载按钮被点击 */
    void onDownloadButtonClick();
}

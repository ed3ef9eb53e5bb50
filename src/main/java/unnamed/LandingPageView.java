/*
 * Shows an ad landing page in a WebView, with an optional app download button and an app-info
 * strip built from the bean's extension JSON. The constructor reads the bean, inflates the layout,
 * builds the WebView and starts loading. It then parses extInfo and may auto-click the download
 * button. A download can start from the button, from the WebView's download listener or from auto
 * download. All three meet in onDownloadAction, which opens an installed app or hands a
 * DownloadTask to the shared download manager. Navigations go through handleUri, which can block
 * app-opening links until the user has touched the page.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.mcto.sspsdk.R;
import com.mcto.sspsdk.component.button.DownloadButtonView;
import com.mcto.sspsdk.component.webview.QyWebViewDataBean;
import com.mcto.sspsdk.core.download.AdDownloadManager;
import com.mcto.sspsdk.core.landing.LandingPageController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用详情页落地页
 */
public class LandingPageView extends RelativeLayout implements View.OnClickListener {
    private final QyWebViewDataBean dataBean;
    private final Context context;

    /**
     * Stays null until showDownloadButton builds it. onDownloadAction then prefers its current URL
     * over fallbackUrl.
     */
    private DownloadButtonView downloadButton = null;
    /**
     * Built on the first download action that reaches that point and reused after that, so a later
     * change to downloadUrl does not reach an existing task.
     */
    private DownloadTask downloadTask = null;

    private LandingPageListener listener;
    private ProgressBar progressBar;
    private AdWebView webView;
    /**
     * Starts from the bean and is replaced by the WebView download listener when the page offers
     * an apk.
     */
    private String downloadUrl;
    /**
     * If still empty when the button is built, it is derived from downloadUrl through
     * UrlUtils.resolve.
     */
    private String fallbackUrl;
    /**
     * Read from extInfo "canDownloadApk". When it is false, page-initiated downloads (state 1)
     * only show a toast pointing to the button.
     */
    private boolean canDownloadApk = true;
    /**
     * 记录页面是否响应了用户手势
     */
    private volatile boolean userTouched = false;

    /**
     * Script URLs injected at the end of the body after each page finishes. The bean's script URL
     * comes first, then any lpSdks entries.
     */
    @NonNull
    private final List<String> extraScripts = new ArrayList<>();
    /**
     * Null when the bean's ext info is missing or is not valid JSON; parseExtInfo then does
     * nothing.
     */
    private JSONObject extInfo;

    public LandingPageView(@NonNull Context context, @NonNull QyWebViewDataBean dataBean) {
        super(context);
        this.context = context;
        this.dataBean = dataBean;

        downloadUrl = dataBean.getDownloadUrl();
        fallbackUrl = dataBean.getFallbackUrl();

        // If extInfo is not valid JSON, the exception is swallowed and extInfo stays null, but the
        // script URL has already been added.
        try {
            extraScripts.add(dataBean.getScriptUrl());
            extInfo = new JSONObject(dataBean.getExtInfo());
        } catch (Exception ignore) {
        }

        // Inflation must come first because initWebView, parseExtInfo and showDownloadButton look
        // up the progress bar and the containers by id.
        LayoutInflater.from(context).inflate(R.layout.q, this, true);
        // extInfo is already parsed here, so the chooseDialog check works. The lpSdks scripts
        // added by parseExtInfo are only read from the list in onPageFinished.
        initWebView();
        parseExtInfo();
        // Runs last, so a button already built by parseExtInfo is reused instead of built again.
        triggerAutoDownload();
    }

    /**
     * Builds the download button at most once. It needs the bean to enable it and a non-empty
     * download URL; each failed check returns without creating anything.
     */
    private void showDownloadButton() {
        if (!dataBean.isDownloadButtonEnabled()) {
            return;
        }
        if (downloadButton != null) {
            return;
        }
        if (CommonUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (CommonUtils.isEmpty(fallbackUrl)) {
            fallbackUrl = UrlUtils.resolve(downloadUrl);
        }
        FrameLayout btnGroup = findViewById(R.id.j1);
        downloadButton = new DownloadButtonView(context);
        downloadButton.setCornerRadius(DisplayUtils.dp2px(context, 8));
        downloadButton.setStrokeWidth(DisplayUtils.dp2px(context, 3));
        // The report gets the bean's own URLs, not a downloadUrl updated by the download listener
        // or a derived fallbackUrl.
        ButtonReport report = new ButtonReport(downloadButton, "detail_page");
        report.setDownloadInfo(dataBean.getDownloadUrl(), dataBean.getFallbackUrl());
        downloadButton.setButtonReport(report);
        downloadButton.setOnClickListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(context, 42)
        );
        lp.setMargins(0, DisplayUtils.dp2px(context, 10), 0, DisplayUtils.dp2px(context, 14));
        // Clearing the container first leaves the new button as its only child.
        btnGroup.removeAllViews();
        btnGroup.addView(downloadButton, lp);
        btnGroup.setVisibility(View.VISIBLE);
    }

    /**
     * state 1 is a download the page requested, so the user is asked first. state 2 is a button
     * press or a confirmed dialog. Without a download button the fallback URL is used.
     */
    private void onDownloadAction(int state) {
        // The canDownloadApk flag only gates page-requested downloads; a button press (state 2) is
        // not affected.
        if (state == 1 && !canDownloadApk) {
            ToastUtils.show(context, "请点击最底部的【下载按钮】进行下载。");
            return;
        }
        // The button's current URL takes priority; with no button or an empty URL, fallbackUrl is
        // used.
        String url = downloadButton != null ? downloadButton.getCurrentUrl() : null;
        if (TextUtils.isEmpty(url)) {
            url = fallbackUrl;
        }
        // An installed app is opened instead of downloaded: first through the bean's deep link,
        // then by launching it. A toast appears only if both attempts fail.
        if (CommonUtils.isInstalled(url)) {
            String appDeepLink = dataBean.getDeepLink();
            if (!CommonUtils.openApp(true, context, appDeepLink, url)
                    && !CommonUtils.launchApp(context, url)) {
                ToastUtils.show(context, "发生未知错误。");
            }
            return;
        }
        if (downloadTask == null) {
            downloadTask = new DownloadTask.DownloadTaskBuilder()
                .setFallbackUrl(fallbackUrl)
                .setDownloadUrl(downloadUrl)
                .setExtra(dataBean.getDownloadExtra())
                .build();
        }
        // With the button in state 1, a page request only shows a toast and a button press starts
        // the download again. Any other button state, or no button, goes to the dialog for state 1
        // or to a direct start for state 2.
        if (downloadButton != null && downloadButton.getState() == 1) {
            if (1 == state) {
                ToastUtils.show(context, "已添加下载管理器中");
            } else if (2 == state) {
                AdDownloadManager.getInstance()
                    .startDownload(downloadTask);
            }
        } else if (state == 1) { // 先询问用户是否下载
            // Confirming calls back in with state 2, which skips this dialog; cancel does nothing.
            new AlertDialog.Builder(context)
                    .setTitle("是否下载该应用？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownloadAction(2);
                        }
                    })
                    .create().show();
        } else {
            AdDownloadManager.getInstance()
                    .startDownload(downloadTask);
        }
    }

    /**
     * Mirrors the WebView's 0–100 load progress into the progress bar. The null check covers calls
     * after destroyWebView has cleared it.
     */
    private class LandingWebChromeClient extends BaseWebChromeClient {
        LandingWebChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * Shows the progress bar while a page loads and injects the extra scripts when it finishes.
     * Each navigation goes through handleUri before the base client's own handling.
     */
    private class LandingWebViewClient extends BaseWebViewClient {

        LandingWebViewClient(@NonNull Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Uses evaluateJavascript, and only on API levels above Lollipop (22 and up); older
            // devices get no injected scripts.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < extraScripts.size(); i++) {
                    String src = extraScripts.get(i);
                    // 在页面 body 末尾追加脚本
                    StringBuilder jsCode = new StringBuilder();
                    // JSONObject.quote turns the URL into a valid JavaScript string literal. Every
                    // page finish injects every script in the list again.
                    jsCode.append("var newscript = document.createElement(\"script\");")
                            .append("newscript.src=").append(JSONObject.quote(src)).append(";")
                            .append("newscript.setAttribute(\"charset\", \"utf-8\");")
                            .append("document.body.appendChild(newscript);");
                    if (view != null) {
                        view.evaluateJavascript(jsCode.toString(), null);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both overloads share handleUri, so old and new API levels route a URL the same way.
         */
        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the URL itself.
            if (handleUri(LandingPageView.this, request.getUrl())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleUri(LandingPageView.this, Uri.parse(url))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Returns false to let the WebView load the URL, for no scheme or a scheme starting with
     * "http", which includes https. Returns true when the URL was handled here, by the dialer or
     * an external intent, or was blocked.
     */
    static boolean handleUri(LandingPageView landingPageView, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        // 通知监听者拦截到的url
        if (landingPageView.listener != null) {
            ((LandingPageController) landingPageView.listener).onUrlIntercepted(uri.toString());
        }

        // Lower-casing lets "TEL:" or "HTTPS:" match as well.
        String lowerScheme = scheme.toLowerCase();
        switch (lowerScheme) {
            // A tel link opens the dialer without placing a call. A failure to start it is only
            // logged, and the URL still counts as handled.
            case "tel":
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    landingPageView.context.startActivity(intent);
                } catch (Exception e) {
                    Logger.d("ssp_web_view", "handlerNewUri: ", e);
                }
                return true;
            default:
                if (lowerScheme.startsWith("http")) {
                    return false;
                }
                // 没有点击，禁止调用
                if (!landingPageView.userTouched && landingPageView.dataBean.isTouchRequired()) {
                    return true;
                }

                try {
                    // Adding BROWSABLE and clearing component and selector limits the intent to
                    // apps that accept browsable links, not a component named inside the link.
                    Intent schemeIntent = new Intent(Intent.ACTION_VIEW, uri);
                    schemeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    schemeIntent.setComponent(null);
                    schemeIntent.setSelector(null);
                    schemeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    landingPageView.context.startActivity(schemeIntent);
                } catch (Exception e) {
                    Logger.d("ssp_web_view", "handlerNewUri: ", e);
                }
                return true;
        }
    }

    /**
     * With auto download on, makes sure the button exists and clicks it. The click goes through
     * onClick to onDownloadAction(2) and then to the listener. Nothing happens when no button
     * could be built or its state is already 1.
     */
    private void triggerAutoDownload() {
        if (!dataBean.isAutoDownload()) {
            return;
        }
        if (downloadButton == null) {
            showDownloadButton();
        }
        if (downloadButton != null && downloadButton.getState() != 1) {
            downloadButton.performClick();
        }
    }

    private void initWebView() {
        progressBar = findViewById(R.id.k1);
        FrameLayout contentGroup = findViewById(R.id.i1);
        if (webView == null) {
            // Built with the application context, while the chrome and view clients receive the
            // view's own context.
            webView = new AdWebView(context.getApplicationContext(), null);
        }
        webView.setWebChromeClient(new LandingWebChromeClient(context));
        BaseWebViewClient webViewClient = new LandingWebViewClient(context);
        // A "chooseDialog" value of 1 turns on the base client's choose dialog; any other value,
        // or no extInfo, leaves it off.
        if (extInfo != null && extInfo.optInt("chooseDialog", 0) == 1) {
            webViewClient.setShowChooseDialog(true);
        }
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    String fileName = URLUtil.guessFileName(url, contentDisposition, null);
                    if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".apk")
                            || dataBean.getDownloadType() == 1) {
                        // The new URL only reaches a download task that has not been built yet.
                        downloadUrl = url;
                        showDownloadButton();
                        onDownloadAction(1);
                    } else {
                        // Other downloads are routed like a navigation, so an http(s) URL is left
                        // alone and other schemes open externally.
                        handleUri(LandingPageView.this, Uri.parse(url));
                    }
                } catch (Exception ignored) {
                }
                // The listener hears every download start, even when the handling above threw.
                if (LandingPageView.this.listener != null) {
                    ((LandingPageController) LandingPageView.this.listener).onDownloadStart();
                }
            }
        });
        // Index 0 places the WebView beneath the container's other children, such as the app-info
        // strip.
        contentGroup.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(dataBean.getUrl());
    }

    /**
     * 解析 extInfo 中的 landingPageBtn.showType、appInfo、lpSdks、canDownloadApk
     */
    private void parseExtInfo() {
        // Only ad landing pages that have parsed extInfo get this treatment.
        if (!dataBean.isAdLandingPage()
                || extInfo == null) {
            return;
        }
        try {
            JSONObject landingPageBtn = extInfo.optJSONObject("landingPageBtn");
            if (dataBean.isDownloadButtonEnabled()) {
                // 自定义展示回滚默认
                int showType = 1;
                // showType is 1 when landingPageBtn or its showType is absent. Any other value
                // leaves the button to auto download or the download listener.
                if (landingPageBtn != null && landingPageBtn.has("showType")) {
                    showType = landingPageBtn.optInt("showType", 1);
                }
                if (showType == 1) {
                    showDownloadButton();
                }
            }

            JSONObject appInfo = extInfo.optJSONObject("appInfo");
            if (appInfo != null) {
                TextView appInfoView = AppInfoViewFactory.createView(context, appInfo);
                // 居中并添加背景色
                appInfoView.setGravity(Gravity.CENTER);
                appInfoView.setBackgroundResource(R.drawable.d);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                FrameLayout contentGroup = findViewById(R.id.i1);
                // Index -1 appends the strip last, so it is drawn over the WebView at the bottom.
                contentGroup.addView(appInfoView, -1, lp);
            }
            JSONArray scripts = extInfo.optJSONArray("lpSdks");
            if (scripts != null) {
                try {
                    for (int i = 0; i < scripts.length(); i++) {
                        // Entries follow the bean's script URL in injection order.
                        extraScripts.add(scripts.optString(i));
                    }
                } catch (Exception e) {
                    Logger.d("ssp_sdk", "ssp_web_view", e);
                }
            }
            // Read last, so if an earlier step throws, canDownloadApk keeps its default of true.
            this.canDownloadApk = extInfo.optBoolean("canDownloadApk", true);
        } catch (Exception e) {
            Logger.d("ssp_web_view", "setAdLandingPageView extInfo is null", e);
        }
    }

    public void setListener(LandingPageListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true once the WebView has been destroyed.
     */
    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return true;
    }

    /**
     * Removes the views before destroying the WebView, then clears the references. After that,
     * canGoBack returns true, and goBack and the JavaScript toggles do nothing.
     */
    public void destroyWebView() {
        if (webView != null) {
            removeAllViews();
            webView.destroy();
        }
        webView = null;
        progressBar = null;
        DisplayUtils.release(null, true);
    }

    public AdWebView getWebView() {
        return webView;
    }

    /**
     * Button clicks, including auto download's performClick, start the download directly as state
     * 2 and then notify the listener.
     */
    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            onDownloadAction(2);
            if (listener != null) {
                ((LandingPageController) listener).onDownloadButtonClick();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each touch that reaches this layout marks the page as touched before the children handle
        // it; interception is left to the default.
        userTouched = true;
        return super.onInterceptTouchEvent(ev);
    }


    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void enableJavaScript() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    public void disableJavaScript() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    /**
     * Empty interface; handleUri, the download listener and onClick cast it to
     * LandingPageController to call it.
     */
    public interface LandingPageListener {
    }
}

/*
 * Configures a WebView for showing ad pages. At construction it removes three named JavaScript
 * interfaces, turns on content debugging only for debuggable apps on KitKat and later, and sets
 * JavaScript, DOM storage, cache, zoom, viewport, user agent and cookie options. On destroy it
 * blanks the page and clears history before the platform teardown, and a touch down at the top
 * nudges the scroll offset.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdWebView extends WebView {

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    private void configureSettings() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        int sdkVersion = Build.VERSION.SDK_INT;
        // Content debugging is a static switch, so this turns it on for every WebView in the app,
        // not only this one.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && isAppDebuggable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // A Throwable from any setting is logged and swallowed, so the settings before it stay
        // applied and the ones after it are never set.
        try {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            String userAgent = webSettings.getUserAgentString() + " iad-version/1.9.005";
            webSettings.setUserAgentString(userAgent);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webSettings.setSavePassword(false);
        } catch (Throwable t) {
            Logger.d("ssp_web_view", "setWebView: ", t);
        }
    }

    private boolean isAppDebuggable() {
        ApplicationInfo info = getContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void destroy() {
        // Loading an empty document drops the current page before history is cleared and the view
        // is torn down.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch down at or above the top, the content moves down one pixel so scrollY is
        // positive when the platform handles the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getScrollY() <= 0) {
            scrollTo(0, 1);
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Robolectric tests that build a LandingPageView from a JSON data bean inside a real Activity and
 * drive it through the shadows of its web view. The WebViewClient, WebChromeClient and
 * DownloadListener are pulled out and called by hand. Effects are read back from the
 * started-activity queue, the shadow DownloadManager request count, toasts and alert dialogs. Each
 * open call replaces page and web and registers a listener that appends intercepted URLs, "start"
 * and "click" to the shared heard list, so heard accumulates across several open calls in one
 * test.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.*;
import android.widget.*;
import com.mcto.sspsdk.R;
import com.mcto.sspsdk.component.button.DownloadButtonView;
import com.mcto.sspsdk.component.webview.QyWebViewDataBean;
import com.mcto.sspsdk.core.download.AdDownloadManager;
import com.mcto.sspsdk.core.landing.LandingPageController;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LandingPageViewTest {
    /**
     * Shared by every open call within one test; JUnit builds a new test instance per test method,
     * so it starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity act;
    private LandingPageView page;
    private AdWebView web;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.init(act);
    }

    /**
     * The JSON is lenient (unquoted keys, single quotes), which org.json accepts.
     */
    private void open(String json) {
        try {
            page = new LandingPageView(act, new QyWebViewDataBean(new JSONObject(json)));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        page.setListener(new LandingPageController() {
            public void onUrlIntercepted(String url) { heard.add(url); }
            public void onDownloadStart() { heard.add("start"); }
            public void onDownloadButtonClick() { heard.add("click"); }
        });
        // Kept so the shadow helpers below reach the page's own web view.
        web = page.getWebView();
    }

    private WebViewClient client() { return shadowOf(web).getWebViewClient(); }
    private View group() { return page.findViewById(R.id.j1); }
    private DownloadButtonView button() { return (DownloadButtonView) ((FrameLayout) group()).getChildAt(0); }
    /**
     * Calls the static handleUri with the current page and returns its boolean unchanged; tests
     * treat true as "claimed by the page".
     */
    private boolean uri(String u) { return LandingPageView.handleUri(page, Uri.parse(u)); }
    /**
     * Pops one started intent from the shadow activity, so each call consumes it; null when
     * nothing was started since the last pop.
     */
    private Intent next() { return shadowOf(act).getNextStartedActivity(); }
    /**
     * Fires the registered DownloadListener directly, with empty user agent and mime type, null
     * content disposition and zero length.
     */
    private void pageDownload(String url) { shadowOf(web).getDownloadListener().onDownloadStart(url, "", null, "", 0); }
    /**
     * Requests enqueued on the shadow system DownloadManager are the evidence that a download
     * really began.
     */
    private int requests() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }
    /**
     * The looper is idled after the click so work posted by the dialog runs before the next
     * assertion.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsUrlTracksProgressInjectsScripts() {
        // extInfo is a JSON string nested inside the outer JSON; its lpSdks list names extra
        // scripts to inject.
        open("{url:'http://h/p',scriptUrl:'http://h/s.js',adLandingPage:true,extInfo:\"{lpSdks:['http://h/l.js']}\"}");
        assertEquals("http://h/p", shadowOf(web).getLastLoadedUrl());
        ProgressBar bar = page.findViewById(R.id.k1);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        final List<String> js = new ArrayList<>();
        // A throwaway WebView subclass records evaluateJavascript calls instead of running them,
        // so the injected code can be inspected.
        client().onPageFinished(new WebView(act) {
            @Override public void evaluateJavascript(String s, ValueCallback<String> c) { js.add(s); }
        }, "http://h/p");
        assertEquals(View.GONE, bar.getVisibility());
        // The scriptUrl script comes first, then an appendChild snippet for the lpSdks entry.
        assertEquals(2, js.size());
        assertTrue(js.get(0).contains("s.js") && js.get(1).contains("l.js") && js.get(1).contains("appendChild"));
        // onPageStarted shows the bar again after onPageFinished hid it.
        client().onPageStarted(web, "http://h/p", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void extInfoButtonAppInfoApkSwitch() {
        // base leaves the extInfo string open, so each case appends its own extInfo keys and
        // closes both strings.
        String base = "{adLandingPage:true,downloadButtonEnabled:true,downloadUrl:'http://h/e.apk',extInfo:\"{";
        // showType 2 hides the download group although downloadButtonEnabled is true.
        open(base + "landingPageBtn:{showType:2}}\"}");
        assertEquals(View.GONE, group().getVisibility());
        // With appInfo present the group shows, and the ver entry is rendered as "ver: 1.0" in the
        // second child of R.id.i1.
        open(base + "appInfo:{ver:'1.0'},canDownloadApk:false}\"}");
        assertEquals(View.VISIBLE, group().getVisibility());
        assertEquals("ver: 1.0", ((TextView) ((FrameLayout) page.findViewById(R.id.i1)).getChildAt(1)).getText().toString());
        // With canDownloadApk false a page-triggered APK download only toasts and enqueues
        // nothing; the bottom button still works.
        pageDownload("http://h/e.apk");
        assertEquals("请点击最底部的【下载按钮】进行下载。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests());
        button().performClick();
        assertEquals(1, requests());
        assertEquals("下载中", button().getText().toString());
        // The button press reports start before click.
        assertEquals(Arrays.asList("start", "click"), heard);
    }

    @Test
    public void sslErrorAsksOnlyWithChooseDialog() {
        final List<String> ssl = new ArrayList<>();
        // Records the order in which the page calls proceed and cancel.
        SslErrorHandler h = new SslErrorHandler() {
            @Override public void proceed() { ssl.add("proceed"); }
            @Override public void cancel() { ssl.add("cancel"); }
        };
        open("{url:'http://h/p'}");
        // Without chooseDialog no dialog appears.
        client().onReceivedSslError(web, h, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open("{url:'http://h/p',extInfo:'{chooseDialog:1}'}");
        client().onReceivedSslError(web, h, null);
        confirm();
        // Across both SSL errors the handler sees exactly one cancel followed by one proceed.
        assertEquals(Arrays.asList("cancel", "proceed"), ssl);
    }

    @Test
    public void handleUriRoutesTelHttpAppScheme() {
        // touchRequired makes launching an app scheme wait for a touch on the page.
        open("{url:'http://h/p',touchRequired:true}");
        // tel links are overridden and turned into a dial intent.
        assertTrue(client().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        // http(s) and scheme-less URIs return false so the web view loads them itself, though the
        // https one is still reported to the listener.
        assertFalse(uri("https://h/q"));
        assertFalse(uri("noscheme"));
        // Before any touch the app scheme is claimed but nothing is started.
        assertTrue(uri("app://x"));
        assertNull(next());
        // A down event seen by onInterceptTouchEvent counts as the touch, after which the same URI
        // starts an intent carrying it.
        page.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(uri("app://x"));
        assertEquals("app://x", next().getDataString());
        assertEquals(Arrays.asList("tel:10086", "https://h/q", "app://x", "app://x"), heard);
        // With checkActivities(true), startActivity throws when no activity resolves; tel:1 still
        // returns true and the page keeps working, as the confirmed download shows.
        shadowOf(act.getApplication()).checkActivities(true);
        assertTrue(uri("tel:1"));
        pageDownload("http://h/x.apk");
        confirm();
        assertEquals(1, requests());
    }

    @Test
    public void pageDownloadAsksThenEnqueuesByState() {
        String apk = "http://h/d/com.y.apk";
        open("{url:'http://h/p',downloadButtonEnabled:true,downloadUrl:'" + apk + "'}");
        // A market link coming through the download listener is opened as an activity.
        pageDownload("market://details?id=y");
        assertEquals("market://details?id=y", next().getDataString());
        assertEquals(View.GONE, group().getVisibility());
        // The first page download of the configured APK only asks; nothing is enqueued until the
        // positive button.
        pageDownload(apk);
        assertEquals("是否下载该应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, requests());
        confirm();
        assertEquals(1, requests());
        // After confirming, state 1 makes a repeat page download of the same URL toast instead of
        // enqueuing again.
        assertEquals(1, button().getState());
        pageDownload(apk);
        assertEquals("已添加下载管理器中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests());
        // The button press still enqueues a second request.
        button().performClick();
        assertEquals(2, requests());
        // Three start events precede the single click.
        assertEquals(Arrays.asList("market://details?id=y", "start", "start", "start", "click"), heard);
        // With downloadType 1 and no downloadUrl, a page download of a non-APK URL makes the group
        // visible.
        open("{downloadType:1,downloadButtonEnabled:true}");
        pageDownload("http://h/get?id=1");
        assertEquals(View.VISIBLE, group().getVisibility());
    }

    @Test
    public void installedAppOpensAutoDownloadPresses() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.z";
        // com.z is registered as installed in the shadow package manager before the page is built.
        shadowOf(act.getPackageManager()).installPackage(info);
        // This page opens its deepLink while being constructed and enqueues nothing.
        open("{downloadButtonEnabled:true,autoDownload:true,downloadUrl:'http://h/com.z.apk',deepLink:'z://open'}");
        assertEquals("z://open", next().getDataString());
        assertEquals(0, requests());
        // autoDownload with a URL of no installed package enqueues one request at construction and
        // sets button state 1.
        open("{downloadButtonEnabled:true,autoDownload:true,downloadUrl:'http://h/auto.apk'}");
        assertEquals(1, requests());
        assertEquals(1, button().getState());
    }

    @Test
    public void backJavaScriptAndDestroy() {
        open("{url:'http://h/p'}");
        assertFalse(page.canGoBack());
        // canGoBack follows the web view's own history flag.
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.canGoBack());
        page.goBack();
        page.disableJavaScript();
        assertFalse(web.getSettings().getJavaScriptEnabled());
        page.enableJavaScript();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // After destroyWebView the page has no children, yet canGoBack still reports true, and
        // across both goBack calls the shadow records one invocation.
        page.destroyWebView();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, page.getChildCount());
        assertTrue(page.canGoBack());
        page.goBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void adWebViewSettingsTouchDestroy() {
        // The constructor honours android:visibility from the attribute set.
        AdWebView w = new AdWebView(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.visibility, "gone").build());
        assertEquals(View.GONE, w.getVisibility());
        WebSettings s = w.getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && !s.getDisplayZoomControls());
        // A fixed suffix is appended to the default user agent.
        assertTrue(s.getUserAgentString().endsWith(" iad-version/1.9.005"));
        // A down touch leaves the view scrolled by one pixel on Y.
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, w.getScrollY());
        // destroy also loads empty data and clears history.
        w.destroy();
        assertEquals("", shadowOf(w).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(w).wasClearHistoryCalled() && shadowOf(w).wasDestroyCalled());
    }

    @Test
    public void adapterHandsTaskWithLibraryContext() {
        String url = "http://h/j7.apk";
        DownloadTask task = new DownloadTask.DownloadTaskBuilder().setDownloadUrl(url).build();
        // The task starts out holding the activity.
        task.setContext(act);
        assertTrue(new DownloadTaskAdapter(0).startDownload(task));
        // After startDownload the task holds the application context instead, and the shared
        // download manager lists the URL.
        assertSame(RuntimeEnvironment.getApplication(), task.getContext());
        assertTrue(AdDownloadManager.getInstance().isDownloading(url));
    }
}

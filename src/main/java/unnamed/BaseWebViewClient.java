/*
 * A WebViewClient base that keeps a context for subclasses and decides what happens on an SSL
 * certificate error. By default the load is cancelled. After setShowChooseDialog(true), a dialog
 * lets the user either continue or cancel.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
    protected final Context context;
    private boolean showChooseDialog = false;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * true：SSL 错误时询问用户是否继续；false：直接取消加载。
     */
    public void setShowChooseDialog(boolean showChooseDialog) {
        this.showChooseDialog = showChooseDialog;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (!showChooseDialog) {
            handler.cancel();
            return;
        }
        // The context must be able to show a dialog, such as an Activity. handler.proceed or
        // handler.cancel runs only when the user taps a button; closing the dialog any other way
        // calls neither.
        new AlertDialog.Builder(context)
                .setTitle("当前网页的安全证书有问题，是否继续访问？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .create().show();
    }
}

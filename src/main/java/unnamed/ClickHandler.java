/*
 * Decides what a clicked ad opens. It tries, in order, a deep link, a direct download and a click
 * URL taken from the ad's extras, and returns a code telling which path ran. Missing extras read
 * as empty strings, so their step is skipped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mcto.sspsdk.core.download.AdDownloadManager;

import org.json.JSONObject;

/**
 * Opens what a clicked ad points at, reading the ad's extras.
 */
public class ClickHandler {
    private static final String TAG = "ssp_click";

    /**
     * Returns 4 when the deep link opened, 2 for a direct download, 1 for a click URL, -1 when
     * there is nothing to open. The touch event may be null.
     */
    public static int handle(Context context, AdData ad, TouchEvent touchEvent) {
        JSONObject extras = ad.getExtras();
        String deepLink = extras.optString("deepLink");
        String clickUrl = extras.optString("clickUrl");
        String downloadUrl = extras.optString("downloadUrl");
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        boolean newTask = !(context instanceof Activity);
        // A deep link that fails to launch falls through to the later options instead of
        // returning.
        if (!CommonUtils.isEmpty(deepLink)
                && CommonUtils.openApp(newTask, context, deepLink, extras.optString("packageName"))) {
            return 4;
        }
        if (ad.getDeliveryType() == DeliveryType.DIRECT_DOWNLOAD && !CommonUtils.isEmpty(downloadUrl)) {
            download(ad, downloadUrl, clickUrl);
            return 2;
        }
        if (!CommonUtils.isEmpty(clickUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.error(TAG, "open " + clickUrl, e);
            }
            // This path returns 1 even when the browser could not be started. With auto-download
            // on and a download URL present, it opens the page and also enqueues the download.
            if (ad.isAutoDownload() && !CommonUtils.isEmpty(downloadUrl)) {
                download(ad, downloadUrl, clickUrl);
            }
            return 1;
        }
        return -1;
    }

    private static void download(AdData ad, String downloadUrl, String fallbackUrl) {
        DownloadTask task = new DownloadTask.DownloadTaskBuilder()
                .setDownloadUrl(downloadUrl)
                .setFallbackUrl(fallbackUrl)
                .setExtra(ad.getAdKey())
                .build();
        AdDownloadManager.getInstance().startDownload(task);
    }
}

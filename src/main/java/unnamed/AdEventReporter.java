/*
 * Reports ad events. Each dispatch first counts the event in StatsManager, even when there is no
 * ad or no URL. If the ad's JSON gives a tracking URL for that event type, the params are appended
 * as query parameters and a GET is fired on the TaskExecutor worker. Network results are only
 * logged. trackPlayProgress records progress in StatsManager and sends no request.
 */
package unnamed;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Counts each event in StatsManager and sends it to the tracking URL the ad gives for it.
 */
public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public void dispatchAdEvent(AdData ad, AdEventType type, Map<AdParamKey, Object> params) {
        StatsManager.getInstance().count(type);
        String url = ad != null ? ad.getTrackingUrl(type) : "";
        if (CommonUtils.isEmpty(url)) return;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<AdParamKey, Object> entry : params.entrySet()) {
                // Each param becomes name=value with the enum name as the key, for example
                // KEY_CLICK_COORDINATE=120_300; Uri.Builder encodes the value.
                builder.appendQueryParameter(entry.getKey().name(), String.valueOf(entry.getValue()));
            }
        }
        final String request = builder.build().toString();
        TaskExecutor.getWorker().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(request).openConnection();
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    // Only status codes of 400 and above are logged, and the response body is
                    // never read.
                    if (code >= 400) Logger.d("ssp_sdk", "track " + request + ": " + code, null);
                } catch (Exception e) {
                    Logger.d("ssp_sdk", "track " + request, e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    public void trackCreativeEvent(AdData ad, AdEventType type, Map<AdParamKey, Object> params) {
        dispatchAdEvent(ad, type, params);
    }

    public void trackPlayProgress(AdData ad, int progress) {
        StatsManager.getInstance().setProgress(progress);
    }
}

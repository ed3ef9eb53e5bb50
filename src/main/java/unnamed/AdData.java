/*
 * Wraps one ad's JSON and copies its fields into members when prepare() runs. Until then the
 * getters return defaults such as 0, null, UNKNOWN or an empty JSONObject. getTrackingUrl reads
 * the raw JSON on every call, so it works even before prepare(). The video getters read from
 * videoInfo, which prepare() takes from the "video" object. autoDownload is the one value set from
 * outside the JSON.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad as the server sends it. The getters answer once prepare() has read the JSON.
 */
public class AdData {
    private final JSONObject json;
    private int id;
    private String adId;
    private String adKey;
    private String description;
    private String adTag;
    private int[] timeouts;
    private int playLimit;
    private int duration;
    private DeliveryType deliveryType = DeliveryType.UNKNOWN;
    private JSONObject extras = new JSONObject();
    private JSONObject videoInfo = new JSONObject();
    private boolean autoDownload;

    public AdData(JSONObject json) {
        this.json = json;
    }

    /**
     * Can run again: every field is reassigned, and timeouts is reset to null first, so a list
     * that is absent from the JSON leaves no stale array behind.
     */
    public void prepare() {
        id = json.optInt("id");
        adId = json.optString("adId");
        adKey = json.optString("adKey");
        description = json.optString("description");
        adTag = json.optString("adTag");
        playLimit = json.optInt("playLimit");
        duration = json.optInt("duration");
        JSONArray list = json.optJSONArray("timeouts");
        timeouts = null;
        if (list != null) {
            timeouts = new int[list.length()];
            // optInt turns a non-numeric entry into 0, so [500, "x"] gives {500, 0}.
            for (int i = 0; i < timeouts.length; i++) timeouts[i] = list.optInt(i);
        }
        // Any other value, including a missing key, maps to UNKNOWN.
        deliveryType = "DIRECT_DOWNLOAD".equals(json.optString("deliveryType"))
                ? DeliveryType.DIRECT_DOWNLOAD : DeliveryType.UNKNOWN;
        JSONObject object = json.optJSONObject("extras");
        extras = object != null ? object : new JSONObject();
        object = json.optJSONObject("video");
        videoInfo = object != null ? object : new JSONObject();
    }

    /**
     * The tracking URL the ad gives for an event, or an empty string.
     */
    String getTrackingUrl(AdEventType type) {
        JSONObject trackings = json.optJSONObject("trackings");
        // Keys are enum names, such as trackings.AD_EVENT_START; a missing object or key yields
        // "".
        return trackings != null ? trackings.optString(type.name()) : "";
    }

    public int getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getDescription() {
        return description;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getVideoUrl() {
        return videoInfo.optString("url");
    }

    public String getRetryVideoUrl() {
        return videoInfo.optString("retryUrl");
    }

    public int[] getTimeouts() {
        return timeouts;
    }

    public int getPlayLimit() {
        return playLimit;
    }

    public int getDuration() {
        return duration;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public JSONObject getVideoInfo() {
        return videoInfo;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }
}

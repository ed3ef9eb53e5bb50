/*
 * Turns an app-info JSON object into a plain TextView that lists its entries.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 落地页的应用信息条
 */
public class AppInfoViewFactory {

    /**
     * 一行一个 "key: value"
     */
    public static TextView createView(Context context, JSONObject appInfo) {
        StringBuilder text = new StringBuilder();
        // Lines follow the JSONObject's key order, and nested values print as their JSON text.
        Iterator<String> keys = appInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The newline goes only between entries, so the text has no trailing newline.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(key).append(": ").append(appInfo.optString(key));
        }
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }
}

package unnamed;

import android.net.Uri;

public class UrlUtils {

    /**
     * The last path segment without ".apk", i.e. the package the download names; "" when the URL
     * has no path.
     */
    public static String resolve(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
    }
}

/*
 * A WebChromeClient that only keeps the context it was given, for subclasses.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {
    protected final Context context;

    public BaseWebChromeClient(Context context) {
        this.context = context;
    }
}

package unnamed;

import com.mcto.sspsdk.component.imageview.QYNiceImageView;

/**
 * Frees the library's shared resources.
 */
public final class ResourceCleaner {

    private ResourceCleaner() {
    }

    /**
     * Empties QYNiceImageView's bitmap cache.
     */
    public static void cleanup() {
        QYNiceImageView.clearCache();
    }
}

/*
 * Shows a remote image in an ImageView, serving repeat URLs from a process-wide LruCache and
 * otherwise fetching over HTTP on the TaskExecutor worker. A cache hit is shown at once, on the
 * calling thread. A miss downloads, decodes and caches the bitmap, then posts setImageBitmap
 * through TaskExecutor's instance, so the image arrives later. Failures are only logged and leave
 * the current image in place.
 */
package com.mcto.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.LogUtil;
import unnamed.TaskExecutor;

/**
 * An ImageView that loads its image from a URL on the worker, keeping the bitmaps in one shared
 * cache.
 */
public class QYNiceImageView extends ImageView {
    private static final String TAG = "ssp_image";
    /**
     * The budget is counted in bytes through sizeOf and is one sixteenth of the heap limit. For
     * example, a 256 MB max memory gives a 16 MB budget, and a 1000x1000 ARGB_8888 bitmap of
     * 4,000,000 bytes uses about a quarter of it.
     */
    private static final LruCache<String, Bitmap> BITMAP_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public QYNiceImageView(Context context) {
        super(context);
    }

    public QYNiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the cached bitmap of the URL, or downloads and decodes it on the worker and shows it
     * on the main thread.
     */
    public void setImageUrl(final String url) {
        // LruCache.get throws on a null key, so url must not be null.
        Bitmap cached = BITMAP_CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        TaskExecutor.getWorker().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and in that case
                    // nothing is cached or shown.
                    if (bitmap == null) return;
                    BITMAP_CACHE.put(url, bitmap);
                    TaskExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.error(TAG, "load image error: " + url, e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /**
     * Empties the shared bitmap cache.
     */
    public static void clearCache() {
        BITMAP_CACHE.evictAll();
    }
}

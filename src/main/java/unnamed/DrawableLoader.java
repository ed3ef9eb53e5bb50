/*
 * Turns an encoded string into a Drawable. EncodingUtil.decode yields the image bytes, and
 * BitmapFactory decodes them scaled from a source density to the screen density. The stream is
 * closed afterwards whether or not decoding worked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

public class DrawableLoader {

    public static Drawable loadDrawable(String encodedInput, Context context) {
        // Treats the source image as 480 dpi.
        return decodeDrawable(encodedInput, context, 480);
    }

    public static Drawable decodeDrawable(String encodedInput, Context context, int densityDpi) {
        ByteArrayInputStream byteArrayInputStream = null;
        Drawable drawable = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(EncodingUtil.decode(encodedInput));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory scales by inTargetDensity/inDensity, so a 480 dpi source on a 240 dpi
            // screen comes out at half width and height. Zero or negative input falls back to 240.
            options.inDensity = densityDpi > 0 ? densityDpi : 240;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, options);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Throwable th) {
            closeQuietly(byteArrayInputStream);
            return drawable;
        }
        closeQuietly(byteArrayInputStream);
        return drawable;
    }

    public static void closeQuietly(Closeable inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable th) {
            }
        }
    }

}

/*
 * Decodes Base64 text to bytes with Android's DEFAULT flags.
 */
package unnamed;

import android.util.Base64;

public class EncodingUtil {
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}

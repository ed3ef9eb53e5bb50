/*
 * Converts dp to pixels with a lazily cached display density.
 */
package unnamed;

import android.content.Context;

public class DisplayUtils {
    private static float density = 0f;

    public static int dp2px(Context context, int dp) {
        // The density is read once; at density 1.5, 6 dp rounds to 9 px.
        if (density <= 0f) density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static void release(Context context, boolean clear) {
        if (clear) density = 0f;
    }
}

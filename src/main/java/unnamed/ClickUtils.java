package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the position params of click and start events, each as "a_b".
 */
public class ClickUtils {

    /**
     * The view's top-left corner on screen, for example 0_120.
     */
    public static String getCoordinate(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "_" + location[1];
    }

    /**
     * The click point, the view's coordinate and the view's width_height.
     */
    public static Map<AdParamKey, Object> buildClickParams(TouchEvent touchEvent, View view) {
        Map<AdParamKey, Object> params = new HashMap<>(3);
        TouchEvent.ClickInfo info = touchEvent.getClickInfo();
        params.put(AdParamKey.KEY_CLICK_COORDINATE, (int) info.getX() + "_" + (int) info.getY());
        params.put(AdParamKey.KEY_VIEW_COORDINATE, getCoordinate(view));
        params.put(AdParamKey.KEY_AD_VIEW_RECT, view.getWidth() + "_" + view.getHeight());
        return params;
    }
}

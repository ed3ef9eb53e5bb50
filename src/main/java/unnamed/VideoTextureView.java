package unnamed;

import android.content.Context;
import android.view.TextureView;

/**
 * The texture the ad video is drawn on.
 */
class VideoTextureView extends TextureView {
    VideoTextureView(Context context) {
        super(context);
    }
}

/*
 * Abstract frame layout base for ad views driven by a player host. It stores the host passed to
 * setPlayerHost and declares the play state, video size, end, release and progress callbacks that
 * each subclass implements.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseAdView extends FrameLayout {
    protected PlayerHost playerHost;

    public BaseAdView(Context ctx) {
        super(ctx);
    }

    protected abstract void onPlaybackStateChanged(int playState);
    protected abstract void onVideoSizeChanged(int width, int height);
    protected abstract void onPlaybackEnded();
    protected abstract void onPlayerReleased();
    protected abstract void onProgressUpdate(int percent, int progress, int duration, int remaining);
    public abstract void setPlayerHost(PlayerHost host);
}

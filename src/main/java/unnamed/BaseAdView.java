package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseAdView extends FrameLayout {
    /**
     * Assigned through setPlayerHost. BannerAdView casts it to VideoAdView.
     */
    protected PlayerHost playerHost;

    public BaseAdView(Context ctx) {
        super(ctx);
    }

    protected abstract void onPlaybackStateChanged(int playState);
    protected abstract void onProgressChanged(int currentPosition, int duration);
    protected abstract void onPlaybackEnded();
    protected abstract void onSurfaceReady();
    protected abstract void onPlayerScrollChanged(int l, int t, int oldl, int oldt);
    public abstract void setPlayerHost(PlayerHost host);
}

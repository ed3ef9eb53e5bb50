/*
 * A Runnable that grabs a frame of the banner's ad video with MediaMetadataRetriever. It stores
 * the frame as the player's cover bitmap, then posts it to the cover image on the main thread. It
 * reads BannerAdView's player and coverImage fields directly, and the retriever is always
 * released, with release errors only logged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Takes a frame of the banner's ad video as its cover bitmap and shows it in the cover image.
 */
class BackgroundTask implements Runnable {
    private static final String TAG = "ssp_banner";
    private final BannerAdView bannerAdView;

    BackgroundTask(BannerAdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(bannerAdView.player.getAdData().getVideoUrl(), new HashMap<String, String>());
            // With no argument, getFrameAtTime picks a representative frame. It can return null,
            // and then the cover is left unchanged.
            final Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return;
            bannerAdView.player.setCoverBitmap(frame);
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    bannerAdView.coverImage.setImageBitmap(frame);
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "load video frame error", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.error(TAG, "release retriever error", e);
            }
        }
    }
}

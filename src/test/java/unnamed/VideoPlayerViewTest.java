/*
 * Robolectric tests that attach a VideoAdView, with a VideoPlayerView as its listener, to an
 * activity window and record what the VideoPlayerView passes to a PlaybackCallback. start(mode)
 * builds a fresh activity, player and ad on each call. Callback events are kept only when they
 * name the current ad, so listeners left over from an earlier start in the same test add nothing.
 * System volume, window focus and attach or detach are driven from outside to check which of them
 * pause, resume or forward volume.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static unnamed.VideoAdViewTest.URL;
import static unnamed.VideoAdViewTest.idle;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.ViewGroup;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {
    final List<String> calls = new ArrayList<>();
    /**
     * Holds the last progress report as "duration/position"; only the latest value is kept, unlike
     * calls.
     */
    volatile String progress;
    Activity act;
    VideoAdView host;
    VideoPlayerView view;
    MediaPlayer mp;
    AdData ad;

    void add(AdData a, String s) {
        // Compares by identity, so events for the AdData of an earlier start are dropped.
        if (a == ad) calls.add(s);
    }

    static void volumeChange(Context c) {
        // Notifies observers of the system settings URI, which is how a volume change reaches the
        // view here, then runs the posted work.
        c.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(0);
    }

    final PlaybackCallback callback = new PlaybackCallback() {
        public void onVideoStart(AdData a) { add(a, "start"); }
        public void onVideoResume(AdData a) { add(a, "resume"); }
        public void onVideoPause(AdData a) { add(a, "pause"); }
        public void onVideoStop(AdData a) { add(a, "stop"); }
        public void onVideoComplete(AdData a) { add(a, "complete"); }
        public void onVideoError(AdData a, int w, int e) { add(a, "error"); }
        public void onVideoProgress(AdData a, int d, int p) { progress = d + "/" + p; }
        public void onVideoVolumeChanged(AdData a, float v) { add(a, "volume " + v); }
    };

    // A 3000 ms video, prepared at 100 ms, in a visible window.
    void start(int mode) throws Exception {
        calls.clear();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer s) { mp = p; }
        });
        ShadowMediaPlayer.addMediaInfo(toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 100));
        act = Robolectric.buildActivity(Activity.class).setup().get();
        act.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        host = new VideoAdView(act, null);
        view = new VideoPlayerView(act, mode, false);
        view.setPlaybackCallback(callback);
        host.setListener(view);
        ad = VideoAdViewTest.ad("");
        // Duration and max are both 3000 ms, the clip's own length.
        host.setAdItemWithLimits(ad, 3000, 3000);
        host.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        act.setContentView(host);
        // 100 ms covers the prepare delay set above, so playback has started before the timers are
        // cancelled.
        idle(100);
        host.cancelTimers();
    }

    @Test
    public void reportsPlaybackToCallback() throws Exception {
        start(0);
        // Mode 0 starts muted.
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        // A pause is reported as "stop", not "pause".
        host.pause();
        host.resume();
        host.cancelTimers();
        idle(1000);
        host.updateProgress();
        // Progress is reported as the 3000 ms duration over the player's current position.
        assertEquals("3000/" + mp.getCurrentPosition(), progress);
        ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(mp, 1280, 720);
        // 1280 / 720 = 1.777..., which is within 0.01 of 1.78.
        assertEquals(1.78f, view.getAspectRatio(), 0.01f);
        // Another 2000 ms runs the 3000 ms clip to its end, which gives "complete".
        idle(2000);
        shadowOf(mp).invokeErrorListener(1, 0);
        idle(0);
        assertEquals(asList("start", "stop", "resume", "complete", "error"), calls);
    }

    @Test
    public void modeSetsSoundAndVolumeForwarding() throws Exception {
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start(1);
        // Mode 1 plays at the system music volume as a fraction of its maximum, here 3/max.
        assertEquals(3 / max, shadowOf(mp).getLeftVolume(), 0);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        volumeChange(act);
        // After start, only the volume change is forwarded, with the new fraction 6/max.
        assertEquals(asList("start", "volume " + 6 / max), calls);
        assertEquals(6 / max, shadowOf(mp).getLeftVolume(), 0);
        start(2);
        // Mode 2 starts muted and does not forward the system volume change.
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        volumeChange(act);
        assertEquals(asList("start"), calls);
    }

    @Test
    public void pausesOutOfWindowAndResumesInView() throws Exception {
        start(0);
        // Losing window focus gives "stop", and regaining it gives "resume".
        view.dispatchWindowFocusChanged(false);
        view.dispatchWindowFocusChanged(true);
        idle(0);
        ViewGroup content = (ViewGroup) host.getParent();
        // Detaching the host gives another "stop"; reattaching it and idling 100 ms gives
        // "resume".
        content.removeView(host);
        idle(0);
        content.addView(host);
        idle(100);
        assertEquals(asList("start", "stop", "resume", "stop", "resume"), calls);
    }
}

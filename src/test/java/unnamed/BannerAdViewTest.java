/*
 * Robolectric tests that drive a BannerAdView over a real VideoAdView and VideoPlayer backed by
 * ShadowMediaPlayer. They check which playback events reach the BannerAdHandler, which overlays
 * show in each play state, the end card's image and download button, volume and mute handling, and
 * the rules for when play is allowed. Each test calls start, which builds the activity and views,
 * binds the player and records handler calls. play and tick move the main looper forward under the
 * test's control, and await polls for work that finishes on other threads.
 */
package unnamed;

import static android.view.View.*;
import static com.mcto.sspsdk.QyBannerStyle.*;
import static com.mcto.sspsdk.QyVideoPlayOption.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static unnamed.VideoAdViewTest.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.mcto.sspsdk.*;
import com.mcto.sspsdk.ad.banner.BannerAdHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    /**
     * Each entry is the handler method's name with its first seven characters dropped, followed by
     * the first argument, for example Pause0.
     */
    final List<String> events = new ArrayList<>();
    ActivityController<Activity> ac;
    Activity act;
    VideoAdView host;
    BannerAdView banner;
    VideoPlayer player;
    MediaPlayer mp;

    // Width 1: vertical; 3: horizontal
    static AdData ad(int width, String extras) throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's lenient parser accepts,
        // and the height is fixed at 2 so that the width alone decides isVertical.
        AdData a = new AdData(new JSONObject("{id:1,video:{url:'" + URL + "',width:" + width + ",height:2},extras:{" + extras + "}}"));
        a.prepare();
        return a;
    }

    // As the caller does; the video is prepared before its surface.
    void start(AdData ad, QyBannerStyle style, QyVideoPlayOption opt) throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // frames keep the clock
        // Captures the MediaPlayer that VideoPlayer creates, so that a test can read its shadow's
        // volume later.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer s) { mp = p; }
        });
        // Registers the URL as a 3000 ms clip with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 100));
        act = (ac = Robolectric.buildActivity(Activity.class).setup()).get();
        CommonUtils.init(act);
        host = new VideoAdView(act, null);
        banner = new BannerAdView(act, style, false, false);
        player = host.getPlayer();
        player.setAdData(ad, opt, true);
        banner.bindPlayer(player);
        host.setListener(banner);
        // Main thread only: the test ticks the host's timer.
        banner.setListener((BannerAdHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{BannerAdHandler.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // Off the main thread the && short-circuits, so nothing is recorded; on
                        // it, add returns true and the proxy returns that for every call.
                        return Looper.getMainLooper().isCurrentThread() && events.add(m.getName().substring(7) + a[0]);
                    }
                }));
        host.setAdItem(ad);
        act.setContentView(host);
        // 100 ms matches the prepare delay registered above.
        idle(100);
        // Calls the texture callback directly with a 1x1 size.
        host.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        play();
    }

    void play() {
        idle(0);
        // Cancelling the host's timers after draining queued work means progress moves only when a
        // test calls tick.
        host.cancelTimers();
    }

    void tick(int ms) {
        // Lets ms pass, forces one progress update, then runs whatever that update posted to the
        // main thread.
        idle(ms);
        host.updateProgress();
        idle(0);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s in all, and returns silently on timeout, so
        // the assertions that follow fail instead.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    <T extends View> T find(int id) {
        return banner.findViewById(id);
    }

    static Bitmap bitmap(View v) {
        // Throws ClassCastException unless the view is an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    // Controls, pause, cover, error, end card, download, mute.
    String overlays(int... states) {
        String s = "";
        for (int state : states) {
            // State 0 skips the change, so that group shows the overlays as they already are.
            if (state != 0) banner.onPlaybackStateChanged(state);
            // One character per view, V when shown and - when not, with groups separated by
            // spaces.
            for (int id : new int[]{R.id.h, R.id.m, R.id.k, R.id.l, R.id.i, R.id.j, R.id.o}) s += find(id).isShown() ? "V" : "-";
            s += " ";
        }
        return s;
    }

    @Test
    public void verticalAdPlaysInViewAndEndsWithEndCard() throws Exception {
        // Port 0 picks a free local port, and the server returns the same PNG for every path as
        // the end card background.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] png = Files.readAllBytes(Paths.get("res/drawable/d.png"));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                x.sendResponseHeaders(200, png.length);
                x.getResponseBody().write(png);
                x.close();
            }
        });
        server.start();
        String bg = "http://127.0.0.1:" + server.getAddress().getPort();
        start(ad(1, "apkName:'a.apk',appName:'应用',clickUrl:'http://127.0.0.1/c',background:'" + bg + "'"), QYBANNER_TITLEIN, ALWAYS);
        // Together with start's 100 ms, the two ticks take playback past the 3000 ms clip, so it
        // completes and the end card shows.
        tick(1000);
        tick(2000);
        FrameLayout card = find(R.id.i);
        final ImageView img = (ImageView) card.getChildAt(0);
        await(new Callable<Boolean>() {
            public Boolean call() { return img.getDrawable() != null; }
        });
        server.stop(0);
        assertEquals(8, bitmap(img).getWidth());
        TextView button = (DownloadButton) card.getChildAt(1);
        // The ad is not a direct download, so the button shows the details label under the app
        // name.
        assertEquals("应用\n查看详情", button.getText().toString());
        button.performClick();
        // The click opens the ad's clickUrl as the next started activity.
        assertEquals("http://127.0.0.1/c", shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals(asList("Pause0", "Start0", "Scroll1000", "Complete4000"), events);
        assertTrue(shadowOf(act.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty()); // timer off
        banner.setVisibility(INVISIBLE);
        idle(200);
        assertTrue(banner.isPlayAllowed()); // tracking stopped
    }

    @Test
    public void horizontalAdPlaysOnClickPausesOffFocusAndWifi() throws Exception {
        start(ad(3, ""), QYBANNER_STRIP, WIFI);
        // Nothing plays after start; playback begins only with the click below.
        assertFalse(host.isPlaying());
        find(R.id.h).performClick();
        play();
        tick(1000);
        // Losing focus pauses through FocusListener and stores the 1000 ms position checked below.
        ac.windowFocusChanged(false);
        idle(0);
        assertEquals(1000, player.getResumePosition());
        ac.windowFocusChanged(true);
        play();
        // The connectivity broadcast must pause the banner again, which gives the final Stop1000.
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(asList("Pause0", "Start0", "Scroll1000", "Stop1000", "Start1000", "Stop1000"), events);
    }

    @Test
    public void overlaysByStateMuteButtonAndTitleStrip() throws Exception {
        // Gives the URL a frame at time 1 so that a cover bitmap can be extracted.
        ShadowMediaMetadataRetriever.addFrame(toDataSource(URL), 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        start(ad(3, ""), QYBANNER_TITLEIN, ALWAYS);
        await(new Callable<Boolean>() {
            public Boolean call() { return ((ImageView) find(R.id.k)).getDrawable() != null; }
        });
        Bitmap cover = player.getCoverBitmap();
        assertSame(cover, bitmap(find(R.id.k)));
        assertEquals("V-V---V -VV---V ------V V-V---V ---V--V ----VV- ", overlays(0, 1, 4, 5, -1, 11));
        FrameLayout card = find(R.id.i);
        assertSame(cover, bitmap(card.getChildAt(0)));
        assertEquals(VISIBLE, find(R.id.g).getVisibility());
        banner.onPlaybackStateChanged(4); // the timer on
        ImageView mute = find(R.id.o);
        // The volume rises by 3 each round, to 6, 9 and 12. The muted rounds expect a left volume
        // of 0, and the audible middle round expects 9 / 15 = 0.6.
        int volume = 3;
        for (int res : new int[]{R.drawable.n, R.drawable.o, R.drawable.n}) {
            // A volume change reaches the host only while the banner is audible.
            act.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume += 3, 0);
            VideoPlayerViewTest.volumeChange(act);
            assertEquals(res, shadowOf(mute.getDrawable()).getCreatedFromResId());
            assertEquals(res == R.drawable.n ? 0 : volume / 15f, shadowOf(mp).getLeftVolume(), 1e-6);
            // Each click toggles mute for the next round.
            mute.performClick();
        }
        // With the fourth argument true, the banner's mute view is GONE and has no click listener.
        ImageView hidden = new BannerAdView(act, QYBANNER_TITLEIN, false, true).findViewById(R.id.o);
        assertEquals(GONE, hidden.getVisibility());
        assertFalse(hidden.hasOnClickListeners());
        assertTrue(events.contains("Error0"));
    }

    @Test
    public void playRulesOutOfViewPauseAndStoredPosition() throws Exception {
        start(ad(3, ""), QYBANNER_STRIP, ALWAYS);
        assertFalse(banner.isPlayAllowed());
        player.setAdData(ad(1, ""), ALWAYS, true);
        assertTrue(banner.isPlayAllowed());
        find(R.id.l).performClick();
        play();
        // Once playback has started, switching back to a horizontal ad still leaves play allowed.
        player.setAdData(ad(3, ""), ALWAYS, true);
        assertTrue(banner.isPlayAllowed());
        banner.setVisibility(INVISIBLE); // out of view pauses from state 4
        idle(200);
        assertFalse(host.isPlaying());
        assertFalse(banner.isPlayAllowed());
        // Completed: the host's position; state 0: nothing.
        host.resume();
        play();
        // 3000 ms runs to the clip's end, so pausePlayback stores the host's position from
        // COMPLETED.
        idle(3000);
        banner.pausePlayback();
        assertEquals(3000, player.getResumePosition());
        // After reset getCurrentPosition returns 0, so a stored 7 that survives pausePlayback
        // shows that nothing was saved.
        player.reset();
        player.setPosition(7);
        banner.pausePlayback();
        assertEquals(7, player.getResumePosition());
    }
}

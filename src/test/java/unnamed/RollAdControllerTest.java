/*
 * Robolectric tests for RollAdController, which plays a list of video ads in one VideoAdView under
 * a shared time budget. A local HttpServer on a free port records every request URI in hits, so
 * tracking URLs made with track() can be checked through hit(). setUp resets StatsManager and
 * captures each MediaPlayer the shadow creates into mp; ad() registers a 1000 ms media entry for
 * each video URL before parsing the ad. Tests either let the real player and timers run, looping
 * the main looper with until(), or feed raw player event codes through onPlayerEvent.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.mcto.sspsdk.IQyRoll;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.core.download.AdDownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class RollAdControllerTest {
    /**
     * Interaction callbacks in the order received, such as start1, click1/7 or all.
     */
    final List<String> log = new ArrayList<>();
    /**
     * Filled on the server's own thread, hence a blocking queue; hit() takes from it.
     */
    final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    /**
     * URIs already taken from hits, kept so several prefixes can be matched in any order.
     */
    final Set<String> seen = new HashSet<>();
    HttpServer server;
    String base;
    Activity activity;
    VideoAdView view;
    MediaPlayer mp;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the bound one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                hits.add(x.getRequestURI().toString());
                // A length of -1 sends 200 with no body.
                x.sendResponseHeaders(200, -1);
                x.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.init(activity);
        StatsManager.getInstance().reset();
        // Keeps the latest created player so tests can read its volume.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer s) { mp = p; }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * more is inserted before id, so callers pass trackings or extras entries that end in a comma.
     */
    AdData ad(int id, String desc, int duration, String more) throws Exception {
        String url = "http://127.0.0.1/v" + id;
        // MediaInfo(1000, 0) gives the shadow player a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(toDataSource(url), new MediaInfo(1000, 0));
        return new AdData(new JSONObject("{" + more + "id:" + id + ",description:'" + desc + "',duration:"
                + duration + ",video:{url:'" + url + "'}}"));
    }

    /**
     * Produces one trackings entry pointing at the local server, ending in a comma for use as
     * ad()'s more.
     */
    String track(String event, String path) {
        return "trackings:{AD_EVENT_" + event + ":'" + base + path + "'},";
    }

    /**
     * total and end surface as the view's duration and max duration; the second test traces them.
     */
    RollAdController roll(int total, int end, boolean autoPlay, boolean mute, AdData... ads) {
        RollAdController r = new RollAdController(activity, new AdPolicy(total, end, asList(ads), autoPlay),
                new QyAdSlot(true, mute));
        r.setRollInteractionListener(new IQyRoll.IRollAdInteractionListener() {
            public void onAdStart(int i) { log.add("start" + i); }
            public void onAdClick(int i, int tap) { log.add("click" + i + "/" + tap); }
            public void onAdComplete(int i) { log.add("complete" + i); }
            public void onAdError(int i) { log.add("error" + i); }
            public void onAdSkipped() { log.add("skipped"); }
            public void onAllComplete() { log.add("all"); }
        });
        view = (VideoAdView) r.getRollView();
        activity.setContentView(view);
        return r;
    }

    // The progress timer ticks in real time, so the looper is run until the condition holds.
    void until(Callable<Boolean> c) throws Exception {
        // Gives up after 1000 rounds; each round advances the looper 100 ms and sleeps 10 ms so
        // real-time timers and HTTP threads progress.
        for (int i = 0; !c.call(); i++) {
            assertTrue(i < 1000);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Returns once any seen URI starts with prefix; otherwise waits up to five seconds for the
     * next request, records it and checks again, failing with prefix as message on timeout.
     */
    void hit(String prefix) throws Exception {
        for (String s : seen) if (s.startsWith(prefix)) return;
        String s = hits.poll(5, TimeUnit.SECONDS);
        assertNotNull(prefix, s);
        seen.add(s);
        hit(prefix);
    }

    static int count(AdEventType t) {
        return StatsManager.getInstance().getCount(t);
    }

    @Test
    public void rollPlaysAdsInTurnThenReleases() throws Exception {
        roll(10000, 10000, true, false, ad(1, "a", 1000, track("START", "/s1")),
                ad(2, "b", 1000, track("START", "/s2")));
        // Supplying a surface starts playback; autoPlay true needs no tap.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        until(new Callable<Boolean>() {
            public Boolean call() { return log.contains("all"); }
        });
        // all is reported before the last ad's complete.
        assertEquals(asList("start1", "complete1", "start2", "all", "complete2"), log);
        // Start tracking requests carry a query beginning with KEY_.
        hit("/s1?KEY_");
        hit("/s2?KEY_");
        // Start tracking is sent without raising the StatsManager START count.
        assertEquals(0, count(AdEventType.AD_EVENT_START));
        // Waits until the view drops its player after the roll ends.
        until(new Callable<Boolean>() {
            public Boolean call() { return view.player == null; }
        });
    }

    @Test
    public void eachAdGetsRemainingBudgetAndBlankAdsAreSkipped() throws Exception {
        RollAdController r = roll(25000, 20000, true, false, ad(1, "a", 10000, ""), ad(2, " ", 3000, ""),
                ad(3, "c", 10000, ""), ad(4, "d", 5000, ""));
        assertEquals(asList(25000, 20000), asList(view.getDuration(), view.getMaxDuration()));
        // Completing ad 1 skips ad 2 for its blank description, yet its 3000 ms still comes off
        // both budgets: 25000-10000-3000=12000 and 20000-10000-3000=7000.
        r.onPlayerEvent(11);
        assertEquals(3, view.getAdItem().getId());
        assertEquals(asList(12000, 7000), asList(view.getDuration(), view.getMaxDuration()));
        // After ad 3 the budgets are 12000-10000=2000 and 7000-10000=-3000; the negative max is
        // kept and ad 4 still plays.
        r.onPlayerEvent(11);
        assertEquals(asList(2000, -3000), asList(view.getDuration(), view.getMaxDuration()));
        assertFalse(log.contains("all"));
        r.onPlayerEvent(11);
        // Only completions appear since playback never started; all again precedes the last
        // complete.
        assertEquals(asList("complete1", "complete3", "all", "complete4"), log);
    }

    @Test
    public void secondErrorInARowEndsRoll() throws Exception {
        RollAdController r = roll(60000, 60000, true, false, ad(1, "a", 1000, ""), ad(2, "b", 1000, ""),
                ad(3, "c", 1000, ""), ad(4, "d", 1000, ""));
        // -1 logs an error and moves on; 4 logs start for the current ad.
        r.onPlayerEvent(-1);
        r.onPlayerEvent(4);
        r.onPlayerEvent(-1);
        // Ad 2 started before failing, so the roll went on to ad 3; this error follows another
        // with no start between, so the roll ends with all, no error3, and ad 3 left current.
        r.onPlayerEvent(-1);
        assertEquals(asList("error1", "start2", "error2", "all"), log);
        assertEquals(3, view.getAdItem().getId());
    }

    @Test
    public void clickGoesToStartedAdAndOpensWhatItNames() throws Exception {
        String land = "http://127.0.0.1/land", apk = "http://127.0.0.1/app.apk";
        RollAdController r = roll(60000, 60000, true, false,
                ad(1, "a", 1000, track("CLICK", "/c1") + "extras:{deepLink:'qy://open'},"),
                ad(2, "b", 1000, ""),
                ad(3, "c", 1000, "extras:{clickUrl:'" + land + "',downloadUrl:'" + apk + "'},"));
        // The first two values show up as coordinate 5_6, the third as onAdClick's tap. A click
        // before any start is not counted.
        r.handleClick(new TouchEvent(5, 6, 7));
        assertEquals(0, count(AdEventType.AD_EVENT_CLICK));
        r.onPlayerEvent(4);
        r.onPlayerEvent(11);
        // Ad 1 has completed but is still the started ad, so the click goes to it.
        r.handleClick(new TouchEvent(5, 6, 7));
        assertEquals("qy://open", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the deepLink is counted as a DEEPLINK event.
        assertEquals(1, count(AdEventType.AD_EVENT_DEEPLINK));
        hit("/c1?");
        assertTrue(seen.toString().contains("KEY_CLICK_COORDINATE=5_6"));
        r.onPlayerEvent(4);
        // Ad 2 names no target: nothing is started and the listener is not told, yet the click is
        // among the three counted.
        r.handleClick(new TouchEvent(5, 6, 8));
        assertNull(shadowOf(activity).getNextStartedActivity());
        r.onPlayerEvent(11);
        r.onPlayerEvent(4);
        // Ad 3 names both a clickUrl and a downloadUrl; the landing page opens and the APK
        // download starts.
        r.handleClick(new TouchEvent(5, 6, 9));
        assertEquals(land, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdDownloadManager.getInstance().isDownloading(apk));
        assertEquals(3, count(AdEventType.AD_EVENT_CLICK));
        assertEquals(asList("start1", "complete1", "click1/7", "start2", "complete2", "start3", "click3/9"), log);
    }

    @Test
    public void viewMutesWaitsForTapShowsSecondsLeftAndSkips() throws Exception {
        roll(10000, 4200, false, true, ad(1, "a", 1000, track("CLOSE", "/close")));
        // The slot asks for mute, so the player's left volume reads 0 despite this call.
        view.setVolume(1f, 1f);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
        assertTrue(log.isEmpty());
        // With autoPlay off nothing starts until the view's listener child is tapped.
        view.listener.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("start1"), log);
        // Timers are cancelled so only the explicit updateProgress below sets the skip text.
        view.cancelTimers();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        view.updateProgress();
        shadowOf(getMainLooper()).idle();
        TextView skip = (TextView) view.listener.getChildAt(0);
        // With end 4200 and about 500 ms played, about 3700 ms remain, shown as 4 seconds.
        assertEquals("跳过 4", skip.getText().toString());
        // Skipping reports onAdSkipped and sends the CLOSE tracking.
        skip.performClick();
        assertEquals(asList("start1", "skipped"), log);
        hit("/close");
    }
}

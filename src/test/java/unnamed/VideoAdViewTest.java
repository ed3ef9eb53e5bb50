/*
 * Robolectric tests that drive VideoAdView through a shadow MediaPlayer and the paused main
 * looper, checking the state codes and progress tuples it reports to a BaseAdView listener. Each
 * test registers media info for each URL, so a prepare delay or a thrown IOException decides which
 * path runs. idle() then advances the looper clock to fire the view's posted timeouts and
 * callbacks. setUp keeps the most recently created MediaPlayer in mp, so after a retry the
 * assertions look at the player for RETRY.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {
    static final String URL = "http://127.0.0.1/a", RETRY = "http://127.0.0.1/b";
    final List<Integer> states = new ArrayList<>();
    /**
     * Each tick is the four progress arguments joined by commas, so an assertion matches a whole
     * tuple as one string.
     */
    final List<String> ticks = Collections.synchronizedList(new ArrayList<String>());
    VideoAdView view;
    MediaPlayer mp;

    /**
     * The json fragment goes in before the video object and must end with a comma, e.g.
     * "playLimit:2000,"; org.json accepts the unquoted keys and single quotes.
     */
    static AdData ad(String json) throws Exception {
        AdData a = new AdData(new JSONObject("{id:7," + json + "video:{url:'" + URL + "',retryUrl:'" + RETRY + "'}}"));
        a.prepare();
        return a;
    }

    /**
     * Runs main-looper tasks that fall due within the next ms milliseconds of the fake clock;
     * idle(0) runs only tasks that are already due.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer s) { mp = p; }
        });
        Context c = RuntimeEnvironment.getApplication();
        view = new VideoAdView(c, null);
        view.setListener(new BaseAdView(c) {
            protected void onPlaybackStateChanged(int s) { states.add(s); }
            protected void onVideoSizeChanged(int w, int h) {}
            protected void onPlaybackEnded() {}
            // 100 lies outside the state codes, so a release shows up in the same list without
            // being mistaken for a state.
            protected void onPlayerReleased() { states.add(100); }
            protected void onProgressUpdate(int a, int b, int c, int d) { ticks.add(a + "," + b + "," + c + "," + d); }
            public void setPlayerHost(PlayerHost h) {}
        });
    }

    // A 3000 ms video to PLAYING; the test drives the ticks itself.
    void play(String json, int duration, int max) throws Exception {
        // Duration 3000 ms and a prepare delay of 0, so the player is prepared on the first idle.
        ShadowMediaPlayer.addMediaInfo(toDataSource(URL), new MediaInfo(3000, 0));
        view.setAdItemWithLimits(ad(json), duration, max);
        idle(0);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        view.resume();
        view.cancelTimers();
        idle(0);
    }

    @Test
    public void playsThroughStatesAndHoldsForPlayLimit() throws Exception {
        play("playLimit:2000,", 3000, 5000);
        assertEquals(toDataSource(URL), shadowOf(mp).getDataSource());
        idle(1500);
        view.updateProgress();
        // Halfway through the 3000 ms clip, the tick reads 50 at position 1500.
        assertTrue(ticks.contains("50,1500,3000,3500"));
        idle(1500);
        view.updateProgress();
        view.updateProgress();
        idle(0);
        assertEquals(asList(1, 2, 3, 4, 8, 11), states);
        // At 3000 ms elapsed, the last tick reports position 2500, not 3000.
        assertTrue(ticks.contains("83,2500,3000,2500"));
        assertTrue(view.isCompleted() && view.isFinished());
    }

    @Test
    public void slowPrepareRetriesOnRetryUrlThenCancels() throws Exception {
        // StatsManager is a singleton, so its counts are cleared to keep events from other tests
        // out.
        StatsManager.getInstance().reset();
        // Both URLs take 5000 ms to prepare, which is longer than either timeout, so the timeouts
        // alone decide the flow.
        ShadowMediaPlayer.addMediaInfo(toDataSource(URL), new MediaInfo(3000, 5000));
        ShadowMediaPlayer.addMediaInfo(toDataSource(RETRY), new MediaInfo(3000, 5000));
        view.setAdItem(ad("timeouts:[100,300],"));
        // The first timeout of 100 ms has passed, and a new player now has RETRY as its source.
        idle(100);
        assertEquals(toDataSource(RETRY), shadowOf(mp).getDataSource());
        idle(250);
        assertEquals(asList(1, 1), states);
        idle(50);
        // At 400 ms, which is 100 plus the second timeout of 300, exactly one timeout failure has
        // been counted.
        assertEquals(1, StatsManager.getInstance().getCount(AdEventType.AD_EVENT_FAILURE_TIMEOUT));
        idle(5000);
        // Nothing more is reported until 5400 ms, when -1 is added.
        assertEquals(asList(1, 1, -1), states);
        // Registering RETRY again with no prepare delay lets the resume below prepare at once and
        // report 2.
        ShadowMediaPlayer.addMediaInfo(toDataSource(RETRY), new MediaInfo(3000, 0));
        view.resume();
        idle(0);
        assertEquals(asList(1, 1, -1, 2), states);
    }

    @Test
    public void pauseAndResumeMoveToPartnerStates() throws Exception {
        play("", 3000, 5000);
        view.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).getState());
        view.resume();
        view.cancelTimers();
        // Writing playState directly reaches the other pause pairs: 6 pauses to 7 and 9 to 10,
        // just as 4 pauses to 5.
        view.playState = 6;
        view.pause();
        view.resume();
        view.playState = 9;
        view.pause();
        view.resume();
        idle(0);
        view.setVolume(0.3f, 0.8f);
        // The right channel carries the first argument, 0.3.
        assertEquals(0.3f, shadowOf(mp).getRightVolume(), 0);
        view.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertEquals(asList(1, 2, 3, 4, 5, 4, 7, 6, 10, 9, 100), states);
    }

    @Test
    public void httpErrorRetriesOnceWithTimeoutPastList() throws Exception {
        // URL throws an IOException from setDataSource, and RETRY needs 20000 ms to prepare,
        // longer than any timeout here.
        ShadowMediaPlayer.addException(toDataSource(URL), new IOException("404"));
        ShadowMediaPlayer.addMediaInfo(toDataSource(RETRY), new MediaInfo(3000, 20000));
        view.setAdItem(ad("timeouts:[100],"));
        // timeouts has a single 100 ms entry, yet no failure is reported before 12000 ms, which is
        // one millisecond after this idle.
        idle(11999);
        assertEquals(toDataSource(RETRY), shadowOf(mp).getDataSource());
        assertEquals(asList(1, 1), states);
        idle(1);
        assertEquals(asList(1, 1, -1), states);
        // For this ad, shouldRetry refuses count 2 for an HTTP error and count 1 for a timeout.
        assertFalse(VideoAdView.shouldRetry(view, 2, AdEventType.AD_EVENT_FAILURE_HTTP_ERROR));
        assertFalse(VideoAdView.shouldRetry(view, 1, AdEventType.AD_EVENT_FAILURE_TIMEOUT));
    }

    @Test
    public void progressWithZeroDurationAndNoLimit() throws Exception {
        play("", 0, Integer.MAX_VALUE);
        idle(1000);
        view.updateProgress();
        // With duration 0, the first value is 100000, which is 1000 times 100, and the last stays
        // Integer.MAX_VALUE.
        assertTrue(ticks.contains("100000,1000,0," + Integer.MAX_VALUE));
    }
}

/*
 * Ad video view in which a black container holds a TextureView whose surface feeds a VideoPlayer,
 * with an optional BaseAdView overlay on top. setAdItem resets per-ad counters and calls
 * startPlayback, which picks the URL and timeout for each attempt. PlayerCallback then moves
 * playState and calls setPlayState, which starts or stops a once-a-second progress timer and posts
 * every state to the overlay through TaskExecutor. Playback reaches START only after both prepare
 * and surface attachment, whichever comes later. pause, resume and release map outside requests
 * onto the same state field.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class VideoAdView extends FrameLayout implements PlayerHost, TextureView.SurfaceTextureListener {

    // Codes for playState. LOADED and COMPLETED_PROGRESS are used only for loadState, where the
    // latter records that completion was reached.
    public final static int PLAY_STATE_COMPLETED = 8;
    protected final static int PLAY_STATE_CANCEL = -1;
    protected final static int PLAY_STATE_IDLE = 0;
    protected final static int PLAY_STATE_READY = 1;
    protected final static int PLAY_STATE_PREPARING = 2;
    protected final static int PLAY_STATE_START = 3;
    protected final static int PLAY_STATE_PLAYING = 4;
    protected final static int PLAY_STATE_PAUSED = 5;
    protected final static int PLAY_STATE_RESUMING = 6;
    private final static int PLAY_STATE_MANUAL_STOP = 7;
    final static int PLAY_STATE_REPLAYING = 9;
    private final static int PLAY_STATE_WAITING_FOR_STOP = 10;
    final static int PLAY_STATE_RESET = 11;
    private final static int PLAY_STATE_LOADED = 30;
    private final static int PLAY_STATE_COMPLETED_PROGRESS = 31;
    private final static String TAG = "ssp_player";
    VideoPlayer player;
    // Callers assign this before calling setPlayState, because setPlayState acts on its argument
    // but never stores it, and the is* queries read this field.
    int playState = PLAY_STATE_IDLE;
    BaseAdView listener;
    AdData adItem;
    // Kept apart from playState so isCompleted stays true after playState moves on to REPLAYING or
    // RESET; release and setAdItem clear it.
    private int loadState = PLAY_STATE_LOADED;
    final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    final AtomicBoolean restarted = new AtomicBoolean(false);
    // Per-attempt open timeouts from the ad, indexed by retryIndex. The array length also decides
    // how many retries shouldRetry allows.
    private int[] timeouts;
    private int progress = 0;
    private int duration = 0;
    // Integer.MAX_VALUE means unlimited: progress updates then report MAX_VALUE as the remaining
    // time instead of subtracting.
    private int maxDuration = 0;
    int playLimit = 0;
    // Time added by the timer during REPLAYING; getCurrentPosition adds it to the player position.
    private int elapsedMs;
    private TimerTask progressTask;
    // Guards creation and teardown of progressExecutor and progressTask in setPlayState and
    // cancelTimers.
    private final Object lock = new Object();
    private final Context context;
    private ScheduledExecutorService progressExecutor;
    private RollPlayerListener rollPlayerListener;
    final VideoTextureView textureView;
    private final FrameLayout container;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    // Field initializers run before the constructor body, so this callback already exists when the
    // constructor creates the player.
    private PlayerListener playerListener = new PlayerCallback(this);
    /**
     * 当前正在播放的物料视频地址，会在重试时改变
     */
    private String playUrl;
    // Count of attempts started for the current ad. startPlayback increments it before opening, so
    // it reads 1 while the first attempt runs.
    int retryIndex;

    // The texture view goes in at index 0, so an overlay added later by setListener draws above
    // the video.
    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, null);
        this.context = context;
        this.player = new VideoPlayer(playerListener);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        this.addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textureView = new VideoTextureView(context);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // Needs both the texture and a player. The Surface is built once and reused, and surfaceReady
    // turns true only after the player accepts it. Failures are logged and leave surfaceReady
    // unchanged.
    private void attachSurface() {
        try {
            if (surfaceTexture == null) return;
            this.container.setKeepScreenOn(true);
            if (surface == null) surface = new Surface(surfaceTexture);
            if (player == null) return;
            player.setSurface(surface);
            surfaceReady.set(true);
        } catch (Exception e) {
            LogUtil.error(TAG, playUrl + ", open player error:", e);
        }
    }

    // Starts one open attempt: attempt 0 uses the main video URL and reports the loading event,
    // and later attempts use the retry URL. The timeout is timeouts[retryIndex], or 12000 ms when
    // the array is missing or too short; with timeouts {8000, 5000} the attempts wait 8000, 5000,
    // then 12000 ms.
    final void startPlayback() {
        if (player == null) {
            adItem.getId();
            return;
        }
        /**
         * 当前阶段首次运行
         */
        if (retryIndex == 0) {
            playUrl = adItem.getVideoUrl();
            AdEventReporter.getInstance().trackCreativeEvent(adItem, AdEventType.AD_EVENT_LOADING, null);
        } else {
            playUrl = adItem.getRetryVideoUrl();
        }
        int timeout = 12000;
        if (timeouts != null && timeouts.length > retryIndex) {
            timeout = timeouts[retryIndex];
        }
        // Incremented before open, so an error from this attempt is judged against the next index.
        retryIndex++;
        player.setTimeout(timeout);
        player.open(adItem.getId(), playUrl);
        playState = PLAY_STATE_READY;
        setPlayState(PLAY_STATE_READY);
    }

    /**
     * 是否还可以重试播放
     */
    static boolean shouldRetry(VideoAdView videoAdView, int retryIndex, AdEventType adEvent) {
        // True while timeouts has an entry for the next attempt. Otherwise an HTTP error right
        // after the first attempt still earns one retry: with null timeouts, an HTTP error at
        // retryIndex 1 gives true and a second failure at 2 gives false.
        return (videoAdView.timeouts != null && videoAdView.timeouts.length > retryIndex) ||
                (retryIndex == 1 && AdEventType.AD_EVENT_FAILURE_HTTP_ERROR.equals(adEvent));
    }

    public boolean isPaused() {
        return playState == PLAY_STATE_PAUSED;
    }

    public boolean isCompleted() {
        return loadState == PLAY_STATE_COMPLETED_PROGRESS;
    }

    public boolean isReplaying() {
        return playState == PLAY_STATE_REPLAYING;
    }

    public boolean isFinished() {
        return playState == PLAY_STATE_RESET;
    }

    public boolean isWaitingForStop() {
        return playState == PLAY_STATE_WAITING_FOR_STOP;
    }

    public boolean isIdle() {
        return playState == PLAY_STATE_IDLE;
    }

    public boolean isStopped() {
        return playState == PLAY_STATE_MANUAL_STOP;
    }

    public boolean isPlaying() {
        return playState == PLAY_STATE_PLAYING;
    }

    public boolean isPreparing() {
        return playState == PLAY_STATE_PREPARING;
    }

    public void pause() {
        if (player == null) return;
        try {
            adItem.getId();
            // Active playback pauses the player and, through setPlayState, stops the timer. A
            // resumed manual stop returns to MANUAL_STOP. During REPLAYING only the state changes,
            // so updateProgress stops counting replay time until resume.
            if (playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_READY ||
                    playState == PLAY_STATE_START) {
                player.pause();
                playState = PLAY_STATE_PAUSED;
                setPlayState(PLAY_STATE_PAUSED);
            } else if (playState == PLAY_STATE_RESUMING) {
                player.pause();
                playState = PLAY_STATE_MANUAL_STOP;
                setPlayState(PLAY_STATE_MANUAL_STOP);
            } else if (playState == PLAY_STATE_REPLAYING) {
                playState = PLAY_STATE_WAITING_FOR_STOP;
                setPlayState(PLAY_STATE_WAITING_FOR_STOP);
            }
        } catch (Exception e) {
            adItem.getId();
        }
    }

    public void release() {
        // Timers stop first so no progress tick runs against a released player.
        cancelTimers();
        loadState = PLAY_STATE_LOADED;
        try {
            if (null != player) {
                player.release();
                player = null;
            }
            if (null != container) {
                container.removeView(textureView);
            }
            if (null != surface) {
                surface.release();
                surface = null;
            }
            if (null != surfaceTexture) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            playState = PLAY_STATE_IDLE;
        } catch (Throwable t) {
            LogUtil.error("ssp_sdk", "releasePlayer", t);
        }
        // Placed outside the try, so the overlay hears of the release even if cleanup threw.
        if (listener != null) listener.onPlayerReleased();
    }

    public void restart() {
        try {
            progress = 0;
            restarted.set(false);
            if (player == null) return;
            player.reset();
        } catch (Exception e) {
            LogUtil.error(TAG, adItem.getId() + "", e);
        }
    }

    public void resume() {
        if (player == null) return;
        try {
            adItem.getId();
            // READY stays READY, PAUSED becomes PLAYING and restarts the timer, and MANUAL_STOP
            // becomes RESUMING.
            if (playState == PLAY_STATE_READY) {
                player.resume();
                playState = PLAY_STATE_READY;
                setPlayState(PLAY_STATE_READY);
            } else if (playState == PLAY_STATE_PAUSED) {
                player.resume();
                playState = PLAY_STATE_PLAYING;
                setPlayState(PLAY_STATE_PLAYING);
            } else if (playState == PLAY_STATE_MANUAL_STOP) {
                player.resume();
                playState = PLAY_STATE_RESUMING;
                setPlayState(PLAY_STATE_RESUMING);
            } else if (playState == PLAY_STATE_COMPLETED || playState == PLAY_STATE_RESET) {
                // After completion or the replay phase, the player is rewound and replayed; this
                // branch sets no state itself.
                player.rewind();
                player.replay();
            } else if (playState == PLAY_STATE_CANCEL) {
                //按照重试的逻辑，重新播放
                player.reset();
                // Reopens the same playUrl without advancing retryIndex, attaching the surface
                // again first.
                attachSurface();
                player.open(adItem.getId(), playUrl);
            } else if (playState == PLAY_STATE_WAITING_FOR_STOP) {
                playState = PLAY_STATE_REPLAYING;
                setPlayState(PLAY_STATE_REPLAYING);
            } else if (playState == PLAY_STATE_START) {
                player.resume();
                // Assigned without setPlayState, so no timer starts and the overlay gets no
                // callback here.
                playState = PLAY_STATE_PLAYING;
            } else {
                adItem.getId();
            }
        } catch (Exception ignored) {
        }
    }

    // Called once per second while the timer runs. In PLAYING the position comes from the player:
    // progress 15000 of duration 30000 gives 50 percent, and with maxDuration 60000 the remaining
    // time is 45000. A zero duration is treated as 1.
    protected void updateProgress() {
        try {
            if (PLAY_STATE_PLAYING == playState) {
                progress = player != null ? player.getProgress() : 0;
                int percent = progress * 100 / (duration != 0 ? duration : 1);
                listener.onProgressUpdate(percent, progress, duration, maxDuration == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxDuration - progress);
            } else if (PLAY_STATE_REPLAYING == playState) {
                // REPLAYING has no player position, so each tick adds 1000 ms. With playLimit
                // 3000, the ticks at elapsed 1000 and 2000 report progress, and the third switches
                // to RESET, which stops the timer.
                elapsedMs = elapsedMs + 1000;
                if (playLimit > elapsedMs) {
                    progress = progress + 1000;
                    int percent = progress * 100 / (duration != 0 ? duration : 1);
                    listener.onProgressUpdate(percent, progress, duration, maxDuration == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxDuration - progress);
                } else {
                    playState = PLAY_STATE_RESET;
                    setPlayState(PLAY_STATE_RESET);
                }
            }
        } catch (Exception e) {
            adItem.getId();
        }
    }

    // A shut-down executor rejects new work, so both fields are nulled and the next PLAYING builds
    // fresh ones.
    protected void cancelTimers() {
        synchronized (lock) {
            adItem.getId();
            if (null != progressExecutor) {
                progressExecutor.shutdownNow();
                progressExecutor = null;
            }
            if (null != progressTask) {
                progressTask.cancel();
                progressTask = null;
            }
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        try {
            // Only the left value reaches the player; rightVolume is not used.
            if (player != null) player.setVolume(leftVolume);
        } catch (Exception e) {
            LogUtil.error(TAG, adItem.getId() + "", e);
        }
    }

    // Acts on a state without storing it. CANCEL, RESET and PAUSED stop the timer, PLAYING
    // restarts it, and COMPLETED marks loadState. The overlay is notified later through
    // TaskExecutor, and listener is read when the post runs.
    protected void setPlayState(final int state) {
        adItem.getId();
        if (state == PLAY_STATE_CANCEL || state == PLAY_STATE_RESET) {
            cancelTimers();
        } else if (state == PLAY_STATE_PLAYING) {
            // Cancelling first keeps repeated PLAYING states from stacking a second fixed-rate
            // schedule.
            cancelTimers();
            synchronized (lock) {
                adItem.getId();
                if (progressTask == null) progressTask = new ProgressTimerTask(this);
                //按秒刷新进度
                if (progressExecutor == null) progressExecutor = Executors.newScheduledThreadPool(1);
                progressExecutor.scheduleAtFixedRate(progressTask, 0L, 1L, TimeUnit.SECONDS);
            }
        } else if (state == PLAY_STATE_PAUSED) {
            cancelTimers();
        } else if (state == PLAY_STATE_COMPLETED) {
            loadState = PLAY_STATE_COMPLETED_PROGRESS;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPlaybackStateChanged(state);
            }
        });
    }

    public void seekTo(long msec) {
        try {
            if (player != null) player.seekTo(msec);
        } catch (Exception e) {
            LogUtil.error(TAG, adItem.getId() + "", e);
        }
    }

    public void setAdItem(@NonNull AdData adItem) {
        try {
            // Resets per-ad counters before startPlayback, since retry choice, replay time and
            // completion all read them.
            this.adItem = adItem;
            timeouts = adItem.getTimeouts();
            elapsedMs = 0;
            loadState = PLAY_STATE_LOADED;
            retryIndex = 0;
            startPlayback();
        } catch (Exception e) {
            this.adItem.getId();
        }
    }

    public void setAdItemWithLimits(@NonNull AdData adItem, int actualDuration, int maxDuration) {
        // Limits are stored before setAdItem because setAdItem starts playback at once.
        duration = actualDuration;
        this.maxDuration = maxDuration;
        playLimit = adItem.getPlayLimit();
        setAdItem(adItem);
    }

    public void setRollPlayerListener(@NonNull RollPlayerListener rollPlayerListener) {
        this.rollPlayerListener = rollPlayerListener;
    }

    public void setListener(BaseAdView listener) {
        try {
            // On a change, the old overlay is told playback ended and is removed, and the new one
            // is told the same, given this host and laid over the video. Passing the current
            // overlay only repeats onPlaybackEnded.
            if (this.listener != listener) {
                if (this.listener != null) {
                    this.listener.onPlaybackEnded();
                    container.removeView(this.listener);
                }
                this.listener = listener;
                listener.onPlaybackEnded();
                listener.setPlayerHost(this);
                container.addView(this.listener, new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else listener.onPlaybackEnded();
        } catch (Exception e) {
            adItem.getId();
        }
    }

    public AdData getAdItem() {
        return adItem;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        adItem.getId();
        // The first arrival keeps the texture and attaches it. Later arrivals put the saved
        // texture back on the view, so the Surface built on it keeps being used.
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            attachSurface();
        } else textureView.setSurfaceTexture(surfaceTexture);
        // Completes the wait begun in PlayerCallback.onPrepared: PREPARING becomes START once the
        // surface exists. CANCEL is sent again so the overlay hears it again.
        if (playState == PLAY_STATE_PREPARING) {
            playState = PLAY_STATE_START;
            setPlayState(PLAY_STATE_START);
        } else if (playState == PLAY_STATE_CANCEL) setPlayState(playState);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false while a texture is kept tells TextureView not to release it, so it can
        // be reused on reattach; after release this returns true.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public int getCurrentPosition() {
        // Adds replay time: a player position of 30000 with elapsedMs 2000 reports 32000.
        return null != player ? player.getCurrentPosition() + elapsedMs : 0;
    }

    public RollPlayerListener getRollPlayerListener() {
        return rollPlayerListener;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        container.setBackgroundColor(backgroundColor);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isResuming() {
        return playState == PLAY_STATE_RESUMING;
    }
}

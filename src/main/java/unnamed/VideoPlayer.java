/*
 * Drives one MediaPlayer through open, prepare, play, pause, completion and release, keeping its
 * own playState so that each command checks the state before it touches MediaPlayer. open resets
 * the player, hands the surface over again, starts an asynchronous prepare and arms a timeout on
 * the main looper. The prepared, error and timeout paths each cancel or act on that timeout and
 * report to the PlayerListener. The class also holds the ad, its play option, the sound flag, a
 * resume position and a cover bitmap for the views that share this player.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.mcto.sspsdk.QyVideoPlayOption;

import org.json.JSONObject;

/**
 * Wraps the platform MediaPlayer. Its own play state uses VideoAdView's states: IDLE when idle or
 * reset, READY when opened, PREPARING when prepared, PLAYING, PAUSED, COMPLETED, and CANCEL on error.
 */
public class VideoPlayer {
    private static final String TAG = "ssp_player";
    private final PlayerListener listener;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a read on any thread sees the latest state write.
     */
    private volatile int playState = VideoAdView.PLAY_STATE_IDLE;
    /**
     * The prepare timeout in ms; it stays 0 until setTimeout, and then the check is posted with no
     * delay, so the prepare must finish before the main looper runs it.
     */
    private int timeout;
    private Surface surface;
    // Cleared by open, so only the first start after an open fires onStarted.
    private boolean started;
    private AdData adData;
    private QyVideoPlayOption playOption;
    private boolean soundOn;
    private int resumePosition;
    private Bitmap coverBitmap;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The task acts only while the player is still READY; once it is prepared or has
            // failed, the state has moved on and a late run does nothing.
            if (playState == VideoAdView.PLAY_STATE_READY) {
                playState = VideoAdView.PLAY_STATE_CANCEL;
                // Stops the timed-out prepare, so it never reports prepared.
                mediaPlayer.reset();
                listener.onError(AdEventType.AD_EVENT_FAILURE_TIMEOUT);
            }
        }
    };

    public VideoPlayer(PlayerListener playerListener) {
        this.listener = playerListener;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cancelling here keeps a prepare that finishes in time from being failed
                // afterwards.
                handler.removeCallbacks(timeoutTask);
                playState = VideoAdView.PLAY_STATE_PREPARING;
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = VideoAdView.PLAY_STATE_COMPLETED;
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cancelling the timeout here makes a failed prepare report one error instead of
                // two.
                handler.removeCallbacks(timeoutTask);
                playState = VideoAdView.PLAY_STATE_CANCEL;
                listener.onError(AdEventType.AD_EVENT_FAILURE_HTTP_ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    /**
     * An open that is not prepared within this many ms fails with AD_EVENT_FAILURE_TIMEOUT.
     */
    public void setTimeout(int ms) {
        timeout = ms;
    }

    public void open(int id, String url) {
        Logger.d(TAG, "open " + id + ": " + url, null);
        // Removes a timeout left from an earlier open, which would otherwise fail this open while
        // it is READY.
        handler.removeCallbacks(timeoutTask);
        // reset returns MediaPlayer to idle from any state, and setDataSource needs that.
        mediaPlayer.reset();
        started = false;
        try {
            // reset drops the surface, so it is handed over again.
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // The state is set only after prepareAsync returns; if any step throws, the catch sets
            // CANCEL instead.
            playState = VideoAdView.PLAY_STATE_READY;
            handler.postDelayed(timeoutTask, timeout);
        } catch (Exception e) {
            LogUtil.error(TAG, "open " + id + " failed", e);
            // In CANCEL, pause, resume and seekTo are ignored after a failed open.
            playState = VideoAdView.PLAY_STATE_CANCEL;
            // Posted, so the caller of open finishes before the error is handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(AdEventType.AD_EVENT_FAILURE_HTTP_ERROR);
                }
            });
        }
    }

    public void pause() {
        // Only a playing video pauses; every other state ignores the call.
        if (playState == VideoAdView.PLAY_STATE_PLAYING) {
            mediaPlayer.pause();
            playState = VideoAdView.PLAY_STATE_PAUSED;
        }
    }

    public void resume() {
        // COMPLETED is not accepted here, so a finished video restarts only through replay.
        if (playState == VideoAdView.PLAY_STATE_PREPARING || playState == VideoAdView.PLAY_STATE_PAUSED) {
            mediaPlayer.start();
            playState = VideoAdView.PLAY_STATE_PLAYING;
            if (!started) {
                started = true;
                listener.onStarted();
            }
        }
    }

    public void reset() {
        handler.removeCallbacks(timeoutTask);
        mediaPlayer.reset();
        playState = VideoAdView.PLAY_STATE_IDLE;
        // reset also clears the stored resume position, which release leaves as it is.
        resumePosition = 0;
    }

    public void release() {
        handler.removeCallbacks(timeoutTask);
        // After this the MediaPlayer is released for good, so this VideoPlayer should not be
        // opened again.
        mediaPlayer.release();
        playState = VideoAdView.PLAY_STATE_IDLE;
    }

    public void rewind() {
        seekTo(0);
    }

    public void replay() {
        // Only COMPLETED restarts, and MediaPlayer.start after completion plays from the
        // beginning.
        if (playState == VideoAdView.PLAY_STATE_COMPLETED) {
            mediaPlayer.start();
            playState = VideoAdView.PLAY_STATE_PLAYING;
        }
    }

    public void seekTo(long msec) {
        // Seeking needs a prepared player; IDLE, READY and CANCEL ignore it.
        if (playState == VideoAdView.PLAY_STATE_PREPARING || playState == VideoAdView.PLAY_STATE_PLAYING
                || playState == VideoAdView.PLAY_STATE_PAUSED || playState == VideoAdView.PLAY_STATE_COMPLETED) {
            // The narrowing cast only holds values up to Integer.MAX_VALUE ms, about 24.8 days.
            mediaPlayer.seekTo((int) msec);
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Same value as getCurrentPosition.
     */
    public int getProgress() {
        return getCurrentPosition();
    }

    /**
     * The position in ms, or 0 before the video is prepared.
     */
    public int getCurrentPosition() {
        if (playState == VideoAdView.PLAY_STATE_PREPARING || playState == VideoAdView.PLAY_STATE_PLAYING
                || playState == VideoAdView.PLAY_STATE_PAUSED || playState == VideoAdView.PLAY_STATE_COMPLETED) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * True once the video has completed.
     */
    public boolean isReady() {
        // The result turns false again after replay, reset, release or open.
        return playState == VideoAdView.PLAY_STATE_COMPLETED;
    }

    public void setAdData(AdData adData, QyVideoPlayOption playOption, boolean soundOn) {
        this.adData = adData;
        this.playOption = playOption;
        this.soundOn = soundOn;
    }

    public AdData getAdData() {
        return adData;
    }

    public QyVideoPlayOption getPlayOption() {
        return playOption;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * The ad's video is taller than it is wide.
     */
    public boolean isVertical() {
        // A missing width or height counts as 0; for example, height 2 with width 1 gives true,
        // and width 3 gives false.
        JSONObject video = adData.getVideoInfo();
        return video.optInt("height") > video.optInt("width");
    }

    /**
     * The ad's extras name an apk.
     */
    public boolean isDownloadable() {
        // A missing or empty apkName makes this false, while an apkName of a.apk makes it true.
        return !TextUtils.isEmpty(adData.getExtras().optString("apkName"));
    }

    public void setPosition(int position) {
        // Only stored here; callers read it back through getResumePosition.
        resumePosition = position;
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
    }
}

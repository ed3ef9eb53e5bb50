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
 * Wraps the platform MediaPlayer. Its own play state uses VideoAdView's numbers: 0 idle or reset,
 * 1 opened, 2 prepared, 4 playing, 5 paused, 8 completed, -1 error.
 */
public class VideoPlayer {
    private static final String TAG = "ssp_player";
    private final PlayerListener listener;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int playState = 0;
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
            if (playState == 1) {
                playState = -1;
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
                handler.removeCallbacks(timeoutTask);
                playState = 2;
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = 8;
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(timeoutTask);
                playState = -1;
                listener.onError(AdEventType.AD_EVENT_FAILURE_HTTP_ERROR);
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
        handler.removeCallbacks(timeoutTask);
        mediaPlayer.reset();
        started = false;
        try {
            // reset drops the surface, so it is handed over again.
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            playState = 1;
            handler.postDelayed(timeoutTask, timeout);
        } catch (Exception e) {
            LogUtil.error(TAG, "open " + id + " failed", e);
            playState = -1;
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
        if (playState == 4) {
            mediaPlayer.pause();
            playState = 5;
        }
    }

    public void resume() {
        if (playState == 2 || playState == 5) {
            mediaPlayer.start();
            playState = 4;
            if (!started) {
                started = true;
                listener.onStarted();
            }
        }
    }

    public void reset() {
        handler.removeCallbacks(timeoutTask);
        mediaPlayer.reset();
        playState = 0;
        resumePosition = 0;
    }

    public void release() {
        handler.removeCallbacks(timeoutTask);
        mediaPlayer.release();
        playState = 0;
    }

    public void rewind() {
        seekTo(0);
    }

    public void replay() {
        if (playState == 8) {
            mediaPlayer.start();
            playState = 4;
        }
    }

    public void seekTo(long msec) {
        if (playState == 2 || playState == 4 || playState == 5 || playState == 8) {
            mediaPlayer.seekTo((int) msec);
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public int getProgress() {
        return getCurrentPosition();
    }

    /**
     * The position in ms, or 0 before the video is prepared.
     */
    public int getCurrentPosition() {
        if (playState == 2 || playState == 4 || playState == 5 || playState == 8) {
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
        return playState == 8;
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
        JSONObject video = adData.getVideoInfo();
        return video.optInt("height") > video.optInt("width");
    }

    /**
     * The ad's extras name an apk.
     */
    public boolean isDownloadable() {
        return !TextUtils.isEmpty(adData.getExtras().optString("apkName"));
    }

    public void setPosition(int position) {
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

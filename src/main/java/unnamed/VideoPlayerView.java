/*
 * Video ad view that turns the player host's state changes into playback callbacks and ties
 * playback to visibility and network. Attach, focus and temporary-detach events set the shared
 * detached flag and start or stop a visibility tracker. The tracker's in-view and out-of-view
 * events resume or pause. resumeIfVisible resumes only when the window is visible, the view is not
 * detached and the play option allows the current network. audioController relays volume and
 * network changes, starts on PLAYING, and stops on pause, completion, cancel, detach and release.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.MainThread;

import com.mcto.sspsdk.QyVideoPlayOption;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放器视图：带有播放状态和屏幕活跃监控功能的视频播放器。
 */
public class VideoPlayerView extends BaseAdView {
    /**
     * Its current volume is what setMuted restores when unmuting.
     */
    private final CountdownTimer audioController;
    private PlaybackCallback playbackCallback;
    private VisibilityTracker visibilityTracker;
    /**
     * Mode 1 turns autoPlayEnabled off, so READY unmutes; mode 2 leaves the volume listener
     * uninstalled.
     */
    private int mode = 0;
    private boolean holdPlayback;
    // 默认为true，初始播放状态默认，静音
    private boolean autoPlayEnabled = true;
    // 默认16:9
    private float aspectRatio = 16 / 9f;
    /**
     * Only ALWAYS, or WIFI while NetUtils.isWifi is true, lets resumeIfVisible resume.
     */
    private QyVideoPlayOption playOption = QyVideoPlayOption.ALWAYS;
    /**
     * The first PLAYING event reports a start and every later one a resume. getAndSet makes sure
     * only one caller sees true.
     */
    private final AtomicBoolean firstPlaying = new AtomicBoolean(true);
    /**
     * Starts true, so resumeIfVisible refuses until attach, focus or an in-view event clears it.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);

    /**
     * Applies the new volume to both channels and reports it with the host's ad item; installed
     * only when mode is not 2.
     */
    private final CountdownTimer.Listener volumeListener = new CountdownTimer.Listener() {
        @Override
        public void onVolumeChanged(float volume) {
            if (playerHost != null) {
                ((VideoAdView) playerHost).setVolume(volume, volume);
            }
            if (playbackCallback != null && playerHost != null) {
                playbackCallback.onVideoVolumeChanged(((VideoAdView) playerHost).getAdItem(), volume);
            }
        }
    };

    private final CountdownTimer.Callback networkListener = new CountdownTimer.Callback() {
        @Override
        public void onNetworkChanged(boolean isWifi) {
            // Leaving Wi-Fi pauses playback unless the play option is ALWAYS.
            if (!isWifi && playOption != QyVideoPlayOption.ALWAYS) {
                pausePlayer();
            }
        }
    };

    /**
     * Leaving view marks the view detached and pauses. Entering view clears the flag, and playback
     * resumes only if resumeIfVisible's other checks pass.
     */
    private final VisibilityTracker.Listener visibilityListener = new VisibilityTracker.Listener() {
        @Override
        public void onOutOfView() {
            ((VideoAdView) playerHost).getAdItem().getAdId();
            detached.set(true);
            pausePlayer();
        }

        @Override
        public void onInView() {
            ((VideoAdView) playerHost).getAdItem().getAdId();
            detached.set(false);
            resumeIfVisible();
        }
    };

    public VideoPlayerView(Context context, int mode, boolean holdPlayback) {
        super(context);
        // audioController must exist before applyMode, which may install the volume listener on
        // it.
        audioController = new CountdownTimer(context);
        audioController.setCallback(networkListener);
        applyMode(mode);
        this.holdPlayback = holdPlayback;
    }

    /**
     * Example: mode 1 gives autoPlayEnabled false, so READY unmutes; mode 0 or 2 keeps it true, so
     * READY mutes.
     */
    private void applyMode(int mode) {
        autoPlayEnabled = mode != 1;
        this.mode = mode;
        if (mode != 2) {
            audioController.setListener(volumeListener);
        }
    }

    private void pausePlayer() {
        if (playerHost != null) {
            ((VideoAdView) playerHost).pause();
        }
    }

    /**
     * The tracker is built once and reused, and started again on each attach, focus gain or end of
     * a temporary detach.
     */
    private void startVisibilityTracker() {
        if (visibilityTracker == null) {
            visibilityTracker = new VisibilityTracker(this, 1.0f, 200);
        }
        visibilityTracker.start(visibilityListener);
    }

    private void stopVisibilityTracker() {
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
    }

    private void stopAudioController() {
        if (audioController != null) {
            audioController.stop();
        }
    }

    @Override
    protected void onPlayerReleased() {
    }

    @Override
    protected void onPlaybackEnded() {
    }

    @MainThread
    @Override
    protected void onPlaybackStateChanged(int playbackState) {
        ((VideoAdView) playerHost).getAdItem().getAdId();
        switch (playbackState) {
            // Cancel is reported as an error with both codes set to 0.
            case VideoAdView.PLAY_STATE_CANCEL:
                if (playbackCallback != null) {
                    playbackCallback.onVideoError(((VideoAdView) playerHost).getAdItem(), 0, 0);
                }
                stopAudioController();
                break;
            case VideoAdView.PLAY_STATE_COMPLETED:
                if (playbackCallback != null) {
                    playbackCallback.onVideoComplete(((VideoAdView) playerHost).getAdItem());
                }
                stopAudioController();
                break;
            // Applies the mute flag: muted unless mode was 1 or setMuted has since changed it.
            case VideoAdView.PLAY_STATE_READY:
                setMuted(autoPlayEnabled);
                break;
            // PREPARING is reported to the callback as a pause.
            case VideoAdView.PLAY_STATE_PREPARING:
                if (playbackCallback != null) {
                    playbackCallback.onVideoPause(((VideoAdView) playerHost).getAdItem());
                }
                break;
            case VideoAdView.PLAY_STATE_START:
                resumeIfVisible();
                break;
            case VideoAdView.PLAY_STATE_PLAYING:
                // Example: PLAYING, PAUSED, PLAYING gives onVideoStart, then onVideoStop, then
                // onVideoResume.
                if (firstPlaying.getAndSet(false)) {
                    if (playbackCallback != null) {
                        playbackCallback.onVideoStart(((VideoAdView) playerHost).getAdItem());
                    }
                } else {
                    if (playbackCallback != null) {
                        playbackCallback.onVideoResume(((VideoAdView) playerHost).getAdItem());
                    }
                }
                audioController.start();
                break;
            case VideoAdView.PLAY_STATE_PAUSED:
                if (playbackCallback != null) {
                    playbackCallback.onVideoStop(((VideoAdView) playerHost).getAdItem());
                }
                stopAudioController();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        // Float division: a height of 0 yields Infinity, or NaN for 0×0, rather than an exception.
        aspectRatio = (float) width / height;
    }

    @Override
    protected void onProgressUpdate(int percent, int progress, int duration, int remaining) {
        if (playbackCallback != null) {
            // Only duration and progress are passed on; percent and remaining are not used.
            playbackCallback.onVideoProgress(((VideoAdView) playerHost).getAdItem(), duration, progress);
        }
    }

    @Override
    public void setPlayerHost(PlayerHost playerHost) {
        this.playerHost = playerHost;
        if (holdPlayback) {
            ((VideoAdView) playerHost).getAdItem().getVideoInfo();
            throw null;
        }
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * 设置静音
     */
    public void setMuted(boolean mute) {
        // Also overwrites autoPlayEnabled, which is what isAutoPlay returns. Muting zeroes both
        // channels, and unmuting restores audioController's current volume.
        this.autoPlayEnabled = mute;
        if (mute) {
            ((VideoAdView) playerHost).setVolume(0.f, 0.f);
        } else {
            float volume = audioController.getVolume();
            ((VideoAdView) playerHost).setVolume(volume, volume);
        }
    }

    /**
     * @return 视频宽高比
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean isAutoPlay() {
        return autoPlayEnabled;
    }

    public void resumeIfVisible() {
        // Example: option WIFI on mobile data keeps playback paused even when the view is visible
        // and attached.
        boolean allowed = playerHost != null
                && getWindowVisibility() == View.VISIBLE
                && !detached.get()
                && (playOption.equals(QyVideoPlayOption.ALWAYS)
                || (playOption.equals(QyVideoPlayOption.WIFI) && NetUtils.isWifi()));
        if (allowed) {
            ((VideoAdView) playerHost).resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ((VideoAdView) playerHost).getAdItem().getAdId();
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus or window visibility pauses playback and stops tracking. Regaining both
        // restarts tracking, but the resume waits for an in-view event or a START state.
        if (hasWindowFocus && getWindowVisibility() == VISIBLE) {
            detached.set(false);
            startVisibilityTracker();
        } else {
            detached.set(true);
            stopVisibilityTracker();
            pausePlayer();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((VideoAdView) playerHost).getAdItem().getAdId();
        detached.set(true);
        stopVisibilityTracker();
        // Unlike focus loss or a temporary detach, a full detach also stops the audio controller.
        stopAudioController();
        pausePlayer();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((VideoAdView) playerHost).getAdItem().getAdId();
        detached.set(false);
        startVisibilityTracker();
    }

    @Override
    public void onFinishTemporaryDetach() {
        ((VideoAdView) playerHost).getAdItem().getAdId();
        super.onFinishTemporaryDetach();
        detached.set(false);
        startVisibilityTracker();
    }

    @Override
    public void onStartTemporaryDetach() {
        ((VideoAdView) playerHost).getAdItem().getAdId();
        // A temporary detach pauses playback and stops tracking but leaves the audio controller
        // running; finishing it restarts tracking.
        detached.set(true);
        super.onStartTemporaryDetach();
        stopVisibilityTracker();
        pausePlayer();
    }

    public void release() {
        // Releases the player through the host, stops both monitors and removes the child views;
        // the host reference is kept.
        if (playerHost != null) {
            ((VideoAdView) playerHost).release();
        }
        stopAudioController();
        stopVisibilityTracker();
        removeAllViews();
    }
}

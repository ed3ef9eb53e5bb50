/*
 * Shows a video banner ad and drives its overlays from the play states reported by a VideoAdView
 * host. A caller binds a VideoPlayer and a listener and sets the host. onPlaybackStateChanged then
 * reads the ad data on READY, resumes and seeks on START, starts timers on PLAYING and builds an
 * end card on RESET, and it forwards positions to the listener. A VisibilityTracker sets inView
 * and pauses or resumes playback. Clicks set clickPending, which together with inView and the
 * video's orientation decides whether playback may start. Every use of the host casts it to
 * VideoAdView, so the host set must be of that kind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.RequiresApi;

import com.mcto.sspsdk.QyBannerStyle;
import com.mcto.sspsdk.QyVideoPlayOption;
import com.mcto.sspsdk.R;
import com.mcto.sspsdk.ad.banner.BannerAdHandler;
import com.mcto.sspsdk.component.imageview.QYNiceImageView;

import org.json.JSONObject;

public class BannerAdView extends BaseAdView implements View.OnClickListener {

    private Context context;
    QYNiceImageView coverImage;
    private FrameLayout controlLayout;
    private LinearLayout pauseLayout;
    private LinearLayout errorLayout;
    private TextView titleText;
    private TextView downloadText;
    private FrameLayout endCardLayout;
    private QyBannerStyle bannerStyle;
    private AudioManager audioManager;
    /**
     * Created in initServices. It supplies the unmuted volume, is started on PLAYING, and is
     * cancelled on RESET and on detach.
     */
    private CountdownTimer adTimer;
    private VisibilityTracker visibilityTracker;
    /**
     * These fields are copied from the ad data and its extras on READY, and the RESET end card and
     * its download button read them.
     */
    private DeliveryType interactionType = DeliveryType.UNKNOWN;
    private String adKey = "";
    private String appIconUrl = "";
    private String appName = "";
    private String apkName = "";
    String adDescription = "";
    private String backgroundUrl = "";
    private String adTag = "";
    private boolean hideTitle;
    private boolean hideControls;
    private View titleInView;
    /**
     * Set by bindPlayer. It must be set before attach, because onAttachedToWindow and the
     * visibility callbacks read it without a null check.
     */
    VideoPlayer player;
    PlayerEventListener listener;
    /**
     * Seeded from the player in bindPlayer and toggled by the mute button, then reapplied on READY
     * and PLAYING.
     */
    boolean soundOn = true;
    /**
     * Set only by the visibility tracker: true while the view counts as in view.
     */
    private boolean inView;
    /**
     * Set by any click except on the mute button, and cleared on RESET. It lets isPlayAllowed
     * start a non-vertical video, and it makes startPlayback hand the ad item to the host again.
     */
    private boolean clickPending = false;
    ImageView muteButton;
    // One window focus listener, registered again on each entry to READY.
    private final FocusListener windowFocusListener = new FocusListener(this);
    /**
     * Leaving view pauses only from PLAYING, the state that starts the timer and reports
     * onVideoStart.
     */
    private VisibilityTracker.Listener visibilityListener = new VisibilityTracker.Listener() {
        @Override
        public void onOutOfView() {
            inView = false;
            if (player.getPlayState() == VideoAdView.PLAY_STATE_PLAYING) {
                pausePlayback();
            }
        }

        // Coming back into view acts only from PREPARING or PAUSED, and only if isPlayAllowed agrees.
        @Override
        public void onInView() {
            inView = true;
            if (player.getPlayState() == VideoAdView.PLAY_STATE_PREPARING
                    || player.getPlayState() == VideoAdView.PLAY_STATE_PAUSED) {
                handleVisibility(isPlayAllowed());
            }
        }
    };


    public BannerAdView(Context ctx, QyBannerStyle style, boolean hideTitle, boolean hideCtrl) {
        super(ctx);
        context = ctx;
        bannerStyle = style;
        this.hideTitle = hideTitle;
        this.hideControls = hideCtrl;
        initViews();
        initServices();
    }

    /**
     * Restarts the host and resets the player, then starts visibility tracking, whose in-view
     * callback decides whether the video plays. Nothing happens unless both the host and the
     * player are set.
     */
    final void startPlayback() {
        if (playerHost != null && player != null) {
            VideoAdView playerWrapper = (VideoAdView) playerHost;
            playerWrapper.restart();
            player.reset();
            if (clickPending) {
                playerWrapper.setAdItem(player.getAdData());
            }
            startTracking();
        }
    }

    /**
     * The tracker is built once and reused. start runs again on each startPlayback, and on attach
     * when the player is not ready.
     */
    final void startTracking() {
        if (visibilityTracker == null) {
            visibilityTracker = new VisibilityTracker(this, 0.5f, 200);
        }
        visibilityTracker.start(visibilityListener);
    }

    final void stopTracking() {
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
    }

    /**
     * Acts only when asked to show and a host is set. A ready player goes through a full
     * startPlayback, and any other player is resumed in place. A false argument does nothing, so
     * this never pauses.
     */
    final void handleVisibility(boolean visible) {
        if (playerHost != null && visible) {
            if (player.isReady()) {
                startPlayback();
            } else {
                ((VideoAdView) playerHost).resume();
            }
        }
    }

    /**
     * Maps a play state to the overlays shown. For example, READY in view shows pauseLayout and the
     * cover, while READY out of view shows controlLayout and the cover. RESET shows only the end
     * card and download text. The mute button is hidden in RESET, in strip style and
     * with hideControls.
     */
    private void applyStateVisibility(int state) {
        controlLayout.setVisibility(((state == VideoAdView.PLAY_STATE_READY && !inView)
                || state == VideoAdView.PLAY_STATE_PAUSED) ? View.VISIBLE : View.GONE);
        pauseLayout.setVisibility((state == VideoAdView.PLAY_STATE_READY && inView) ? View.VISIBLE : View.GONE);
        coverImage.setVisibility((state == VideoAdView.PLAY_STATE_READY
                || state == VideoAdView.PLAY_STATE_PAUSED) ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(state == VideoAdView.PLAY_STATE_CANCEL ? View.VISIBLE : View.GONE);
        endCardLayout.setVisibility(state == VideoAdView.PLAY_STATE_RESET ? View.VISIBLE : View.GONE);
        downloadText.setVisibility(state == VideoAdView.PLAY_STATE_RESET ? View.VISIBLE : View.GONE);
        boolean showMute = state != VideoAdView.PLAY_STATE_RESET
                && bannerStyle != QyBannerStyle.QYBANNER_STRIP && !hideControls;
        muteButton.setVisibility(showMute ? View.VISIBLE : View.GONE);
    }

    /**
     * Mute sets both channels to zero, while unmute takes the volume from adTimer for both
     * channels. Each branch also swaps the button image.
     */
    private void setMuted(boolean mute) {
        if (mute) {
            ((VideoAdView) playerHost).setVolume(0.0f, 0.0f);
            muteButton.setImageResource(R.drawable.n);
        } else {
            float vol = adTimer.getVolume();
            ((VideoAdView) playerHost).setVolume(vol, vol);
            muteButton.setImageResource(R.drawable.o);
        }
    }

    /**
     * Stores the position before pausing so that START can seek back to it. A ready player uses the
     * host's current position and any other uses its progress. Play state IDLE stores nothing.
     */
    final void pausePlayback() {
        if (player != null && player.getPlayState() != VideoAdView.PLAY_STATE_IDLE) {
            int pos = player.isReady() ? ((VideoAdView) playerHost).getCurrentPosition() : ((VideoAdView) playerHost).getProgress();
            player.setPosition(pos);
        }
        if (playerHost != null) {
            ((VideoAdView) playerHost).pause();
        }
    }

    /**
     * Inflates the layout into this view and wires the clicks. The mute button gets no listener
     * when hideControls is set, and the title-in view shows only for the title-in style without
     * hideTitle.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.e, this, true);
        controlLayout = findViewById(R.id.h);
        muteButton = findViewById(R.id.o);
        coverImage = findViewById(R.id.k);
        errorLayout = findViewById(R.id.l);
        titleText = findViewById(R.id.n);
        downloadText = findViewById(R.id.j);
        endCardLayout = findViewById(R.id.i);
        pauseLayout = findViewById(R.id.m);
        titleInView = findViewById(R.id.g);

        if (hideControls) {
            muteButton.setVisibility(GONE);
        } else {
            muteButton.setOnClickListener(this);
        }

        controlLayout.setOnClickListener(this);
        titleText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        titleInView.setVisibility((bannerStyle == QyBannerStyle.QYBANNER_TITLEIN && !hideTitle) ? VISIBLE : GONE);
    }

    private void initServices() {
        adTimer = new CountdownTimer(context);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Listener callbacks get the host's current position in PREPARING and RESET, and its
     * progress in PLAYING, PAUSED and CANCEL.
     */
    @Override
    @MainThread
    @RequiresApi(api = 18)
    protected void onPlaybackStateChanged(int state) {
        switch (state) {
            case VideoAdView.PLAY_STATE_READY: {
                // Reapplies the current sound choice to the host's new playback.
                setMuted(soundOn);
                // Removing before adding keeps a single registration of the shared focus listener
                // across repeated READY states.
                getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
                getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
                AdData ad = player.getAdData();
                interactionType = ad.getDeliveryType();
                adKey = ad.getAdKey();
                adDescription = ad.getDescription();
                adTag = ad.getAdTag();
                JSONObject json = ad.getExtras();
                appIconUrl = json.optString("appIcon");
                appName = json.optString("appName");
                apkName = json.optString("apkName");
                backgroundUrl = json.optString("background");
                // A background URL takes priority for the cover. With none, a worker task is
                // queued only when the player has no cover bitmap yet.
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    coverImage.setImageUrl(backgroundUrl);
                } else if (player.getCoverBitmap() == null) {
                    TaskExecutor.getWorker().execute(new BackgroundTask(this));
                }
                applyStateVisibility(VideoAdView.PLAY_STATE_READY);
                break;
            }
            case VideoAdView.PLAY_STATE_PREPARING: {
                if (listener != null && playerHost != null) {
                    int pos = ((VideoAdView) playerHost).getCurrentPosition();
                    ((BannerAdHandler) listener).onVideoPause(pos);
                }
                break;
            }
            case VideoAdView.PLAY_STATE_START: {
                // The host is resumed only when isPlayAllowed agrees. It is then seeked to the
                // stored resume position if that is above zero, and at zero it plays on from where
                // the host is.
                if (isPlayAllowed()) {
                    ((VideoAdView) playerHost).resume();
                    int resumePos = player != null ? player.getResumePosition() : 0;
                    if (resumePos > 0) {
                        ((VideoAdView) playerHost).seekTo(resumePos);
                    }
                }
                break;
            }
            case VideoAdView.PLAY_STATE_PLAYING: {
                // The timer starts if controls are shown, if the play option is WIFI, or both.
                // With hideControls set and any other option, it is not started here.
                boolean startTimer = false;
                if (!hideControls) {
                    adTimer.setListener(new TimerListener(this));
                    startTimer = true;
                }
                if (player.getPlayOption() == QyVideoPlayOption.WIFI) {
                    adTimer.setCallback(new WifiListener(this));
                    startTimer = true;
                }
                if (startTimer) {
                    adTimer.start();
                }
                setMuted(soundOn);
                applyStateVisibility(VideoAdView.PLAY_STATE_PLAYING);
                if (listener != null && playerHost != null) {
                    int pos = ((VideoAdView) playerHost).getProgress();
                    ((BannerAdHandler) listener).onVideoStart(pos);
                }
                break;
            }
            case VideoAdView.PLAY_STATE_PAUSED: {
                applyStateVisibility(VideoAdView.PLAY_STATE_PAUSED);
                if (listener != null && playerHost != null) {
                    int pos = ((VideoAdView) playerHost).getProgress();
                    ((BannerAdHandler) listener).onVideoStop(pos);
                }
                break;
            }
            case VideoAdView.PLAY_STATE_RESET: {
                applyStateVisibility(VideoAdView.PLAY_STATE_RESET);
                // The end card is rebuilt on each RESET, so old children are removed first. The
                // background URL image is preferred, then the cover bitmap if one exists, and
                // otherwise no image is added.
                endCardLayout.removeAllViews();
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    QYNiceImageView bgImg = new QYNiceImageView(context);
                    bgImg.setImageUrl(backgroundUrl);
                    endCardLayout.addView(bgImg);
                } else {
                    Bitmap bitmap = player.getCoverBitmap();
                    if (bitmap != null) {
                        ImageView bgImg = new ImageView(context);
                        bgImg.setImageBitmap(bitmap);
                        endCardLayout.addView(bgImg);
                    }
                }
                // A full-size download button is stacked over the image only for downloadable ads.
                // It uses direct download when the delivery type is DIRECT_DOWNLOAD.
                if (player.isDownloadable()) {
                    DownloadButton dlBtn = new DownloadButton(getContext());
                    dlBtn.setListener(new DownloadListener2(this));
                    boolean isDirect = DeliveryType.DIRECT_DOWNLOAD.equals(interactionType);
                    dlBtn.setDownloadInfo(isDirect, appName, apkName, adKey, appIconUrl, adTag);
                    endCardLayout.addView(dlBtn, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                // After completion, visibility no longer drives playback and the timer stops.
                stopTracking();
                if (adTimer != null) {
                    adTimer.cancel();
                }
                if (listener != null && playerHost != null) {
                    int pos = ((VideoAdView) playerHost).getCurrentPosition();
                    ((BannerAdHandler) listener).onVideoComplete(pos);
                }
                // Clearing the click means the next playback again needs a vertical video to start
                // without a click.
                clickPending = false;
                break;
            }
            case VideoAdView.PLAY_STATE_CANCEL: {
                applyStateVisibility(VideoAdView.PLAY_STATE_CANCEL);
                if (listener != null && playerHost != null) {
                    int pos = ((VideoAdView) playerHost).getProgress();
                    ((BannerAdHandler) listener).onVideoError(pos);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
    }

    @Override
    protected void onPlaybackEnded() {
    }

    @Override
    protected void onPlayerReleased() {
    }

    @Override
    protected void onProgressUpdate(int percent, int progress, int duration, int remaining) {
        // Progress is reported only while the host is playing.
        if (listener == null) return;
        if (((VideoAdView) playerHost).isPlaying()) {
            ((BannerAdHandler) listener).onVideoScroll(progress);
        }
    }

    @Override
    public void setPlayerHost(PlayerHost host) {
        playerHost = host;
    }

    /**
     * Takes the starting sound choice from the player.
     */
    public void bindPlayer(VideoPlayer video) {
        player = video;
        soundOn = video.isSoundOn();
    }

    public interface PlayerEventListener {
    }

    public void setListener(PlayerEventListener l) {
        listener = l;
    }

    @Override
    public void onAttachedToWindow() {
        // A ready player starts tracking through startPlayback instead, so tracking starts on
        // attach only when the player is not yet ready.
        super.onAttachedToWindow();
        if (!player.isReady()) {
            startTracking();
        }
    }

    @Override
    public void onClick(View v) {
        // Title and download text restart the ad from the beginning, and the mute button flips the
        // sound choice. Any other wired view, which is the control or error layout, asks to play;
        // that resumes or restarts depending on readiness.
        if (v == titleText || v == downloadText) {
            clickPending = true;
            startPlayback();
        } else if (v == muteButton) {
            soundOn = !soundOn;
            setMuted(soundOn);
        } else {
            clickPending = true;
            handleVisibility(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("ssp_player", "onDetachedFromWindow: ", null);
        // Leaving the window stores the position and pauses the host, stops tracking and cancels
        // the timer.
        pausePlayback();
        stopTracking();
        if (adTimer != null) {
            adTimer.cancel();
        }
    }

    /**
     * inView is always required. Beyond that, a non-vertical video also needs a pending click,
     * while a vertical one does not. For example, inView true, clickPending false and vertical
     * false give false, and setting clickPending to true gives true.
     */
    public boolean isPlayAllowed() {
        return (this.clickPending && !this.player.isVertical()) ? this.inView : (this.inView && this.player.isVertical());
    }

    /**
     * Releases the host first, then drops all child views and runs the shared cleanup.
     */
    public void release() {
        if (playerHost != null) {
            ((VideoAdView) playerHost).release();
        }
        removeAllViews();
        ResourceCleaner.cleanup();
    }
}

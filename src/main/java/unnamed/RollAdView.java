package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The roll's layer above the video: mutes and starts the host by play state, hands every state
 * and progress on to the host's RollPlayerListener, and shows a "跳过 N" label that skips the roll.
 */
public class RollAdView extends BaseAdView implements View.OnClickListener {
    private final boolean muted;
    private boolean autoPlay;
    private final TextView skipText;

    public RollAdView(Context context, boolean muted) {
        super(context);
        this.muted = muted;
        int pad = DisplayUtils.dp2px(context, 6);
        skipText = new TextView(context);
        skipText.setTextColor(Color.WHITE);
        skipText.setBackgroundColor(0x80000000);
        skipText.setPadding(pad * 2, pad, pad * 2, pad);
        skipText.setVisibility(GONE);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoAdView) playerHost).getRollPlayerListener().onPlayerEvent(12);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        params.setMargins(pad, pad, pad, pad);
        addView(skipText, params);
        setOnClickListener(this);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    protected void onPlaybackStateChanged(int playState) {
        VideoAdView host = (VideoAdView) playerHost;
        if (playState == VideoAdView.PLAY_STATE_READY && muted) {
            host.setVolume(0f, 0f);
        } else if (playState == VideoAdView.PLAY_STATE_START && autoPlay) {
            host.resume();
        }
        host.getRollPlayerListener().onPlayerEvent(playState);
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

    /**
     * Called on the progress timer's thread, so the work is posted to the main thread. The label
     * shows the remaining ms as seconds rounded up, for example 4001 gives "跳过 5".
     */
    @Override
    protected void onProgressUpdate(int percent, final int progress, int duration, int remaining) {
        final int seconds = (int) Math.ceil(remaining / 1000.0);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ((VideoAdView) playerHost).getRollPlayerListener().onPlayProgress(progress);
                skipText.setText("跳过 " + seconds);
                skipText.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void setPlayerHost(PlayerHost host) {
        playerHost = host;
    }

    /**
     * Without auto play a tap on the view starts the video.
     */
    @Override
    public void onClick(View v) {
        if (!autoPlay) ((VideoAdView) playerHost).resume();
    }
}

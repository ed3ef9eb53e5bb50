/*
 * Plays a roll of ads one after another in a single VideoAdView within a total duration budget,
 * and reports progress to an interaction listener and the event reporter. advanceToNextAd takes
 * the ads in order, skips those with blank descriptions and stops once the played durations reach
 * the total. Player events then drive the next ad, error counting, start reporting and the end of
 * the roll. finishRoll and destroy both queue a ReleaseTask and reset the stats, but only
 * finishRoll notifies the listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mcto.sspsdk.IQyRoll;
import com.mcto.sspsdk.QyAdSlot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RollAdController implements IQyRoll, RollPlayerListener {

    private Context context = null;
    private List<AdData> adList = null;
    private AdData currentAd = null;
    VideoAdView rollPlayer = null;
    private RollAdView rollView = null;
    private int currentIndex = 0;
    private int adCount = 0;
    private int totalDuration = 0;
    private int endOffset = 0;
    private int elapsedDuration = 0;
    private int errorCount = 0;
    /**
     * The 1-based position of the last ad whose start was reported, or -1 if none. handleClick
     * uses it to credit clicks to an ad that has actually started.
     */
    private int lastReportedIndex = -1;
    private IRollAdInteractionListener interactionListener = null;
    private boolean autoDownload = true;
    private boolean muted = false;

    public RollAdController(@NonNull Context context,
                            @NonNull AdPolicy policy,
                            QyAdSlot slot) {
        this.context = context;
        this.currentIndex = 0;
        this.totalDuration = policy.getTotalDuration();
        this.endOffset = policy.getEndOffset();
        this.adCount = policy.getAdCount();
        this.autoDownload = slot.isAutoDownloadInLandingPage();
        this.muted = slot.isMute();
        // With no ads, or no ad list, no player is built and getRollView returns null.
        if (adCount <= 0) return;

        this.adList = policy.getAdList();
        if (adList == null) return;

        createRollPlayer(policy.isAutoPlay());
    }

    private void playNextAd() {
        if (this.rollPlayer == null) {
            return;
        }
        if (this.advanceToNextAd()) {
            try {
                VideoAdView player = this.rollPlayer;
                if (player != null) {
                    player.restart();
                    // The limits passed to the next ad shrink by what earlier ads used. With a
                    // total of 30, an end offset of 25 and 15 elapsed, the ad gets 15 and 10.
                    int remaining = this.totalDuration - this.elapsedDuration;
                    int offset = this.endOffset - this.elapsedDuration;
                    player.setAdItemWithLimits(this.currentAd, remaining, offset);
                }
            } catch (Exception e) {
                Logger.d("ssp_sdk", "ssp_roll", e);
            }
        } else {
            this.finishRoll(1);
        }
    }

    /**
     * 创建广告播放器、视图等资源，并设置广告内容
     */
    private void createRollPlayer(boolean autoPlay) {
        if (advanceToNextAd()) {
            rollPlayer = new VideoAdView(context, null);
            rollView = new RollAdView(context, muted);
            rollPlayer.setRollPlayerListener(this);
            rollPlayer.setListener(rollView);
            rollPlayer.setAdItemWithLimits(currentAd, totalDuration, endOffset);
            rollView.setAutoPlay(autoPlay);
        }
    }

    /**
     * Adds the previous ad's duration to the elapsed total before choosing, so ads of duration 15
     * with a total of 30 yield two ads and then false. currentIndex ends one past the chosen ad,
     * which makes it a 1-based position. Ads with blank descriptions are prepared but skipped.
     */
    private boolean advanceToNextAd() {
        while (this.currentIndex < this.adCount) {
            this.elapsedDuration += this.currentAd != null ? this.currentAd.getDuration() : 0;
            if (this.elapsedDuration >= this.totalDuration) {
                return false;
            }
            this.currentAd = this.adList.get(this.currentIndex++);
            this.currentAd.prepare();
            if (!StringUtils.isBlank(this.currentAd.getDescription())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reason 1 reports that all ads are complete, and any other value reports a skip.
     */
    private void finishRoll(@IntRange(from = 1, to = 2) int reason) {
        try {
            TaskExecutor.getExecutor().execute(new ReleaseTask(this));
        } catch (Exception e) {
            Logger.d("ssp_sdk", "ssp_roll", e);
        }
        IRollAdInteractionListener listener = this.interactionListener;
        if (listener != null) {
            if (reason == 1) {
                listener.onAllComplete();
            } else {
                listener.onAdSkipped();
            }
        }
        StatsManager.getInstance().reset();
    }

    @Override
    public void destroy() {
        try {
            TaskExecutor.getExecutor().execute(new ReleaseTask(this));
        } catch (Exception e) {
            Logger.d("ssp_sdk", "ssp_roll", e);
        }
        StatsManager.getInstance().reset();
    }

    @Override
    public int getAdCount() {
        return this.adCount;
    }

    @Nullable
    @Override
    public View getRollView() {
        return rollPlayer;
    }

    @Override
    public int getTotalDuration() {
        return this.totalDuration;
    }

    @Override
    public void handleClick(@NonNull TouchEvent touchEvent) {
        AdData targetAd = currentAd;
        int index = currentIndex;
        int lastIndex = this.lastReportedIndex;
        // If the current ad has not reported a start, the click goes to the last ad that did. With
        // none reported yet, the click is ignored.
        if (lastIndex != index) {
            if (lastIndex <= 0) {
                return;
            }
            index = lastIndex;
            targetAd = this.adList.get(index - 1);
        }

        Map<AdParamKey, Object> clickParams = ClickUtils.buildClickParams(touchEvent, this.rollView);
        AdEventReporter.getInstance().dispatchAdEvent(targetAd, AdEventType.AD_EVENT_CLICK, clickParams);
        targetAd.setAutoDownload(this.autoDownload);
        int result = ClickHandler.handle(this.context, targetAd, touchEvent);

        // A result of -1 stops before the listener is told, and a result of 4 also reports a
        // deeplink event.
        if (result == -1) return;

        if (result == 4) {
            AdEventReporter.getInstance().dispatchAdEvent(targetAd, AdEventType.AD_EVENT_DEEPLINK, null);
        }

        IQyRoll.IRollAdInteractionListener listener = this.interactionListener;
        if (listener != null) {
            int tapOffset = touchEvent.getClickInfo().getTapOffset();
            listener.onAdClick(index, tapOffset);
        }
    }

    @Override
    public void setRollInteractionListener(@NonNull IRollAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void onPlayerEvent(int event) {
        // Captured before playNextAd advances currentIndex, so the callbacks name the ad that just
        // ended.
        int playIndex = this.currentIndex;
        if (event == VideoAdView.PLAY_STATE_RESET) {
            playNextAd();
            IQyRoll.IRollAdInteractionListener listener = this.interactionListener;
            if (listener != null) {
                listener.onAdComplete(playIndex);
            }
            return;
        }
        if (event == VideoAdView.PLAY_STATE_COMPLETED) {
            AdEventReporter.getInstance().dispatchAdEvent(this.currentAd, AdEventType.AD_EVENT_STOP, null);
            return;
        }
        if (event == VideoAdView.PLAY_STATE_CANCEL) {
            this.errorCount++;
            // Two cancels in a row, with no PLAYING between them to reset the count, end the roll
            // as complete.
            int MAX_FAILS = 2;
            if (this.errorCount >= MAX_FAILS) {
                finishRoll(1);
                return;
            }
            playNextAd();
            IQyRoll.IRollAdInteractionListener listener = this.interactionListener;
            if (listener != null) {
                listener.onAdError(playIndex);
            }
            return;
        }
        // Event 12 reports a close and ends the roll as skipped.
        if (event == 12) {
            AdEventReporter.getInstance().dispatchAdEvent(this.currentAd, AdEventType.AD_EVENT_CLOSE, null);
            finishRoll(2);
            return;
        }
        if (event == VideoAdView.PLAY_STATE_PLAYING) {
            this.errorCount = 0;
            Map<AdParamKey, Object> viewInfo = new HashMap<>(2);
            try {
                // If reading the view geometry fails, the error is logged and the start event is
                // still sent with whatever was collected.
                viewInfo.put(AdParamKey.KEY_VIEW_COORDINATE, ClickUtils.getCoordinate(this.rollView));
                viewInfo.put(AdParamKey.KEY_AD_VIEW_RECT, this.rollView.getWidth() + "_" + this.rollView.getHeight());
            } catch (Exception e) {
                Logger.d("ssp_sdk", "", e);
            }
            AdEventReporter.getInstance().dispatchAdEvent(this.currentAd, AdEventType.AD_EVENT_START, viewInfo);
            IQyRoll.IRollAdInteractionListener listener = this.interactionListener;
            // onAdStart is sent once per ad even if PLAYING is reported again.
            if (listener != null && this.lastReportedIndex != playIndex) {
                this.lastReportedIndex = playIndex;
                listener.onAdStart(playIndex);
            }
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        AdEventReporter.getInstance().trackPlayProgress(this.currentAd, progress);
    }
}

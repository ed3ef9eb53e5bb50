package unnamed;

import java.util.List;

/**
 * The ads of a roll and its limits: the total duration and the end offset, both in ms.
 */
public class AdPolicy {
    private final int totalDuration;
    private final int endOffset;
    private final List<AdData> adList;
    private final boolean autoPlay;

    public AdPolicy(int totalDuration, int endOffset, List<AdData> ads, boolean autoPlay) {
        this.totalDuration = totalDuration;
        this.endOffset = endOffset;
        this.adList = ads;
        this.autoPlay = autoPlay;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getAdCount() {
        return adList != null ? adList.size() : 0;
    }

    public List<AdData> getAdList() {
        return adList;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}

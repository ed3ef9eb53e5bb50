/*
 * Callbacks for an ad task's load, its display with a pause callback, and its error.
 */
package unnamed;

public interface RollAdListener {

    public void onAdLoaded(AdTask<?> task, AdResult<?> adResult);

    public void onAdShowing(AdTask<?> task, AdResult<?> adResult, Runnable pauseCall);

    public void onAdError(AdTask<?> task, AdError error);
}

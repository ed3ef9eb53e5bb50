package unnamed;

/**
 * Receives the play states and the progress of a roll's player.
 */
public interface RollPlayerListener {
    void onPlayerEvent(int event);

    void onPlayProgress(int progress);
}

package unnamed;

/**
 * The view that hosts a player. VideoAdView implements it and every caller casts to that.
 */
public interface PlayerHost {
}

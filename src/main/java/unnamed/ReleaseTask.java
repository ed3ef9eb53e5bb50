package unnamed;

/**
 * Releases a roll's player, run on the executor when the roll ends or is destroyed.
 */
class ReleaseTask implements Runnable {
    private final RollAdController controller;

    ReleaseTask(RollAdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        VideoAdView player = controller.rollPlayer;
        // A roll without ads has no player.
        if (player != null) player.release();
    }
}

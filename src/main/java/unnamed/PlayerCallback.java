package unnamed;

/**
 * Created during VideoAdView field setup and bound to that single view.
 */
class PlayerCallback implements PlayerListener {
    final  VideoAdView owner;
    PlayerCallback(VideoAdView videoAdView){
        this.owner = videoAdView;
    }
}

package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.mcto.sspsdk.IQyRoll;
import com.mcto.sspsdk.QyAdSlot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a roll of two ads made from JSON and prints each listener callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RollExample {
    private boolean done;

    @Test
    public void playRoll() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.init(activity);
        List<AdData> ads = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String url = "http://127.0.0.1/ad" + i + ".mp4";
            // Robolectric's MediaPlayer plays a 3 s video for this URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
            ads.add(new AdData(new JSONObject("{\"id\": " + i + ", \"description\": \"Ad " + i
                    + "\", \"duration\": 3000, \"video\": {\"url\": \"" + url + "\"}}")));
        }
        // 15 s in total, muted, playing on its own.
        RollAdController roll = new RollAdController(activity, new AdPolicy(15000, 15000, ads, true),
                new QyAdSlot(false, true));
        roll.setRollInteractionListener(new IQyRoll.IRollAdInteractionListener() {
            @Override
            public void onAdStart(int index) { System.out.println("onAdStart " + index); }
            @Override
            public void onAdClick(int index, int tapOffset) { System.out.println("onAdClick " + index); }
            @Override
            public void onAdComplete(int index) { System.out.println("onAdComplete " + index); }
            @Override
            public void onAdError(int index) { System.out.println("onAdError " + index); }
            @Override
            public void onAdSkipped() { System.out.println("onAdSkipped"); done = true; }
            @Override
            public void onAllComplete() { System.out.println("onAllComplete"); done = true; }
        });
        VideoAdView view = (VideoAdView) roll.getRollView();
        activity.setContentView(view);
        // Robolectric draws no TextureView, so hand the view its texture as a device would.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Run the main looper, with its clock, until the roll ends (the progress timer ticks in real time).
        for (int i = 0; !done && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}

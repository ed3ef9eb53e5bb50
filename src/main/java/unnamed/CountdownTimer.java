/*
 * While started, watches system settings and connectivity. Each change under Settings.System
 * notifies the Listener with the current music volume ratio. Each connectivity broadcast notifies
 * the Callback with NetUtils.isWifi(). start and stop check the running flag, so registrations are
 * never made twice or removed twice. Only the application context is kept.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches the music volume and the network while started.
 */
public class CountdownTimer {
    private final Context context;
    private final AudioManager audioManager;
    private Listener listener;
    private Callback callback;
    private boolean running;

    /**
     * Observes all of Settings.System, so a change to any other setting also calls the listener,
     * carrying an unchanged volume.
     */
    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (listener != null) listener.onVolumeChanged(getVolume());
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) callback.onNetworkChanged(NetUtils.isWifi());
        }
    };

    public CountdownTimer(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The music stream's volume over its maximum.
     */
    public float getVolume() {
        // A ratio from 0 to 1; for example, volume 5 of a maximum of 15 gives about 0.333.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void start() {
        if (running) return;
        running = true;
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        if (!running) return;
        running = false;
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        context.unregisterReceiver(networkReceiver);
    }

    public void cancel() {
        // Same as stop: unregisters both watchers only if they were started.
        stop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Listener {
        void onVolumeChanged(float volume);
    }

    public interface Callback {
        void onNetworkChanged(boolean isWifi);
    }
}

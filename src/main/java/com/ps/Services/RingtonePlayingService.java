/*
 * A started, not bound, service: each start command makes sure the device's default ringtone is
 * playing, and destroying the service, as stopService does, stops it.
 */
package com.ps.Services;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

/** Rings the request tone until it is stopped. */
public class RingtonePlayingService extends Service {

    private Ringtone ringtone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ringtone == null) {
            // Created once and reused by later starts; it stays null when no ringtone can be
            // resolved, and then nothing plays.
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // Looping exists only from API 28, so on older devices the tone plays through once.
            if (ringtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        // A service killed by the system is not restarted, so ringing does not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }
}

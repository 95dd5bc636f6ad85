/*
 * Handles a broadcast by checking the ringer mode and stored preferences, and may restart
 * LazyCallAnnService so the caller is announced again. Restarts are limited by the ring counter
 * shared on LazyCallRecv, compared against the "RepeatSpeakCount" limit.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

public class LazyAlarmRecv extends BroadcastReceiver {
    AudioManager audioManager;
    Intent intent;
    private SharedPreferences prefs;

    public LazyAlarmRecv() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
        this.intent = new Intent(context, LazyCallAnnService.class);

        Log.e("AlarmReceiver", "Yes");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int ringerMode = audioManager.getRingerMode();

            // Vibrate mode never restarts the service, and silent mode does so only when
            // "AnnouncewhileSilentMode" is set.
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                        // With the default limit of 1, a count of 0 or 1 passes and is
                        // incremented, while a count of 2 stops further restarts.
                        if (LazyCallRecv.ringCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                            LazyCallRecv.ringCount++;
                            // Stopping before starting tears down a running instance, so the new
                            // one runs onCreate and text-to-speech initialisation again, which
                            // speaks the caller once.
                            context.stopService(this.intent);
                            context.startService(this.intent);
                        }
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if (LazyCallRecv.ringCount <= prefs.getInt("RepeatSpeakCount", 1)) {
                        LazyCallRecv.ringCount++;
                        context.stopService(this.intent);
                        context.startService(this.intent);
                    }
                    break;
            }
        }
    }

}

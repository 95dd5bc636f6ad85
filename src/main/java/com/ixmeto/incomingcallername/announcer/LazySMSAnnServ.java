/*
 * A foreground service that speaks an SMS announcement built from LazyNotiServ.callerName and
 * messageText through TextToSpeech. onCreate goes to the foreground on O and later, forces the
 * ringer to normal (onDestroy restores it), creates the engine, and registers a shake listener and
 * a local "stop" receiver. When the engine is ready, onInit picks a locale and calls
 * announceSender. Each utterance completion then either stops the service or, when repeating,
 * posts another onInit after a delay. The service also stops on a "stop" broadcast, on a shake
 * during speech, when canAnnounce is false, or on a failed init.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class LazySMSAnnServ extends Service implements SensorEventListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    private static boolean speechReady;
    private static boolean shakeEnabled;

    NotificationManager notificationManager;
    AudioManager audioManager;
    /**
     * The ringer mode found in onCreate. onDestroy puts it back only when it was not already
     * normal.
     */
    int savedRingerMode;
    private SharedPreferences preferences;
    private TextToSpeech tts;
    private long lastShakeTime;
    private SensorManager sensorManager;
    /**
     * Decides what a completion does: true stops the service, false counts a repeat. Only the
     * AnnounceRepeatSms branch of onInit sets it to false.
     */
    boolean repeatFinished = true;
    boolean announcing = true;
    /**
     * The number of utterances finished in the current repeating run. It is reset in onCreate and
     * when the run ends.
     */
    int repeatCount = 0;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts from inside this app reach it;
     * LazyNotiServ sends them on volume key releases.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("stop")) {
                    if (LazySMSAnnServ.this.tts != null && LazySMSAnnServ.this.tts.isSpeaking()) {
                        LazySMSAnnServ.this.tts.stop();

                    }
                    // stopSelf leads to onDestroy, which shuts the engine down and restores the
                    // ringer mode.
                    stopSelf();
                }
            }

        }
    };


    @Override
    public void onCreate() {
        Log.i("onCreate", "onInIt: service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a service started with startForegroundService must call
            // startForeground soon, so that is done first. Below O no notification is posted.
            setForegroundState(getApplicationContext(), true);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        savedRingerMode = audioManager.getRingerMode();
        // Speech goes to STREAM_RING (see announceSender), which is muted in silent or vibrate
        // mode, so the ringer is normal for the life of the service.
        if (savedRingerMode != AudioManager.RINGER_MODE_NORMAL)
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Engine setup is asynchronous and ends in onInit; nothing can be spoken before that.
        tts = new TextToSpeech(this, this);


        preferences = getSharedPreferences("callerName", MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        repeatCount = 0;
        // The accelerometer is registered only when "isShakeSMS" is on and the device has one.
        if (preferences.getBoolean("isShakeSMS", false)) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(stopReceiver, new IntentFilter("stop"));

    }


    /**
     * onUtteranceCompleted also calls this with TextToSpeech.SUCCESS, to speak each repeat.
     */
    @Override
    public void onInit(int status) {
        Log.i("onCreate", "onInIt: service");
        // Starts as not supported, so a setLanguage that throws leads to nothing being spoken, and
        // the service stops.
        int result = TextToSpeech.LANG_NOT_SUPPORTED;
        if (status == TextToSpeech.SUCCESS) {
            try {

                // The stored value is a locale display name; by default it is the device locale's
                // own display name.
                result = tts.setLanguage(findLocale(preferences.getString("speakingLocale", Locale.getDefault().getDisplayName()), tts));

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Set on every call, including the repeat re-entries, so each utterance reports its
            // completion.
            tts.setOnUtteranceCompletedListener(this);
            // An announcement needs a usable language and at least one of "sms" or "isWhats" on.
            // Otherwise the service stops without speaking.
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED
                    && (preferences.getBoolean("sms", true) || preferences.getBoolean("isWhats", false))) {

                // With repeats on, repeatFinished is cleared before speaking, so the completion
                // counts toward SmsRepeatTimes. Without repeats it is set just after the speak
                // request is queued.
                if (preferences.getBoolean("AnnounceRepeatSms", false)){
                    repeatFinished = false;
                    if (!preferences.getBoolean("sms", true) && !preferences.getBoolean("isWhats",false)) {
                        if (preferences.getBoolean("smscontent",false)) {
                            announceSender(LazyNotiServ.callerName);
                        }
                    } else {
                        announceSender(LazyNotiServ.callerName);
                    }

                } else {

                    if (!preferences.getBoolean("sms", true) && !preferences.getBoolean("isWhats",false)) {
                        if (preferences.getBoolean("smscontent",false)) {
                            announceSender(LazyNotiServ.callerName);
                        }
                    } else {
                        announceSender(LazyNotiServ.callerName);
                    }
                    repeatFinished = true;
                }

            } else {
                stopSelf();
            }
        } else {
            // Engine init failed, so nothing can be spoken.
            stopSelf();
        }
    }

    /**
     * The total number of utterances equals SmsRepeatTimes. With 3, completions 1 and 2 each
     * schedule another onInit and completion 3 ends the run and stops the service. A value of 1 or
     * less gives a single utterance.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {


        if (repeatFinished) {

            // stopForeground(true) also removes the ongoing notification.
            stopForeground(true);
            stopSelf();

        } else {

            repeatCount++;

            if (preferences.getInt("SmsRepeatTimes", 1) <= repeatCount) {
                repeatFinished = true;
                repeatCount = 0;
                stopForeground(true);
                stopSelf();
                return;
            }

            // Posting to the main looper runs the re-entry into onInit on the main thread,
            // whatever thread delivers this callback. "AnnounceDelaySms" picks a 6000 ms pause
            // between repeats; otherwise the pause is 3000 ms.
            Handler handler = new Handler(Looper.getMainLooper());
            if (preferences.getBoolean("AnnounceDelaySms", false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LazySMSAnnServ.this.onInit(TextToSpeech.SUCCESS);
                    }
                }, 6000);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LazySMSAnnServ.this.onInit(TextToSpeech.SUCCESS);
                    }
                }, 3000);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleanup runs in order: the receiver, the sensor listener, then the engine is stopped and
        // shut down, then the ringer is restored. An exception at any step is logged and skips the
        // steps after it, including super.onDestroy.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
            sensorManager.unregisterListener(this);
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }

            if (audioManager != null)
                if (savedRingerMode != AudioManager.RINGER_MODE_NORMAL)
                    audioManager.setRingerMode(savedRingerMode);
            super.onDestroy();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * From LOLLIPOP on, the engine's available locales are scanned and the first whose display
     * name equals lang, ignoring case, is chosen; otherwise the default locale is used. Display
     * names are rendered in the device language, so a stored name matches only while the device
     * language yields the same text. Below LOLLIPOP the default locale is always used.
     */
    private Locale findLocale(String lang, TextToSpeech tts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale userLoc = Locale.getDefault();
            for (Locale locale : tts.getAvailableLanguages()) {
                if (locale.getDisplayName().equalsIgnoreCase(lang)) {
                    userLoc = locale;
                    break;
                }
            }
            return userLoc;

        }
        return Locale.getDefault();

    }


    /**
     * Speaks the stored prefix plus "You have a message from " and the name, adding " and message
     * is " and messageText when "smscontent" is on. QUEUE_FLUSH drops anything still queued. A
     * name that PhoneNumberUtils sees as a phone number, such as "5551234", is spoken as "
     * Unknown". With no prefix and smscontent off, "JoAnn" gives "You have a message from JoAnn".
     */
    public void announceSender(String name) {

        // Checked again here because canAnnounce can change between the service start and each
        // repeat. Nothing is spoken then, so the service stops here and not on a completion.
        if (!CallStateListener.canAnnounce.get()) {
            stopSelf();
            return;
        }

        Log.i("ContentValues", "getContactName: reached");
        HashMap<String, String> notiParams = new HashMap<>();
        // An utterance id is set in both maps because TextToSpeech calls onUtteranceCompleted only
        // for utterances that have one. The completion handler does not look at which id finished.
        notiParams.put(Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
        // Both maps play on the ring stream at volume 1, the top of the 0 to 1 range.
        notiParams.put(Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
        notiParams.put(Engine.KEY_PARAM_VOLUME, String.valueOf(1));
        HashMap<String, String> notiLoudParams = new HashMap<>();
        notiLoudParams.put(Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");
        notiLoudParams.put(Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
        notiLoudParams.put(Engine.KEY_PARAM_VOLUME, String.valueOf(1));


        String unknownMsg = " Unknown";


        boolean isGlobalPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(name);

        if (isGlobalPhoneNumber) {
            if (preferences.getBoolean("smscontent", false))

                tts.speak(preferences.getString("prefixTextSms", "") + "You have a message from " + unknownMsg + " and message is " + LazyNotiServ.messageText, TextToSpeech.QUEUE_FLUSH, notiLoudParams);
            else
                tts.speak(preferences.getString("prefixTextSms", "") + "You have a message from" + unknownMsg, TextToSpeech.QUEUE_FLUSH, notiParams);

        } else {
            if (preferences.getBoolean("smscontent", false))
                tts.speak(preferences.getString("prefixTextSms", "") + "You have a message from " + name + " and message is " + LazyNotiServ.messageText, TextToSpeech.QUEUE_FLUSH, notiLoudParams);
            else
                tts.speak(preferences.getString("prefixTextSms", "") + "You have a message from " + name, TextToSpeech.QUEUE_FLUSH, notiParams);
        }


    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onCreate", "onCreate: service on start called");

        // START_NOT_STICKY: a killed service is not recreated, so an interrupted announcement is
        // not resumed.
        return START_NOT_STICKY;
    }

    /**
     * true posts notification 10 on channel-01 as the foreground notification. false only cancels
     * notification 10. Channels exist only on O and later, and creating an existing
     * channel again changes nothing.
     */
    public void setForegroundState(Context context, boolean foreground) {
        // The manager is looked up once and cached for later calls.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        }
        if (foreground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

// The id of the channel.
                String id = "channel-01";

                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(id, "Channel Name", importance);
                this.notificationManager.createNotificationChannel(mChannel);
            }

            // Uses id 10 so that the false branch can cancel the same notification. setOngoing
            // keeps the user from swiping it away while the service runs.
            super.startForeground(10, new NotificationCompat.Builder(context, "channel-01")
                    .setSmallIcon(R.drawable.speaker)

                    .setOngoing(true)

                    .setContentTitle("SMS Announcement")
                    .setContentText("Announcer is announcing SMS.").build());
            return;
        } else if (this.notificationManager != null) {
            this.notificationManager.cancel(10);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The length of the acceleration vector minus gravity is compared with 3.25 m/s². At rest
        // the result is about 0. x=0, y=0, z=13.2 gives 13.2 - 9.81 = 3.39, which counts as a
        // shake. lastShakeTime changes only on a detected shake, so samples in the 1000 ms after
        // one are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 1000ms.
            long SHAKE_THRESHOLD = 1000;
            if ((curTime - lastShakeTime) > SHAKE_THRESHOLD) {

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                double gforce = Math.sqrt(Math.pow(x, 2) +
                        Math.pow(y, 2) +
                        Math.pow(z, 2));
                // Change in Acceleration is measured in m/s2
                // SensorManager.GRAVITY_EARTH provides an estimate of the gravity on earth. (9.8)
                double gAccelerationChange = gforce - SensorManager.GRAVITY_EARTH;
                if (gAccelerationChange > 3.25) {

                    lastShakeTime = curTime;

                    try {
                        // A shake stops the service only while speech is playing. During the pause
                        // between repeats it only records the time.
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                            stopSelf();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

}

/*
 * Speaks the name of an incoming caller and can flash the camera light. onCreate forces the ringer
 * to normal and starts text-to-speech, a screen-off receiver and, if enabled, a shake sensor; once
 * the engine is ready, onInit speaks the caller whose number is in LazyCallRecv.incomingNumber. A
 * start action containing "mainServ" schedules announceRunnable to repeat the announcement,
 * "stopServ" stops the service, and a start may also launch a FlashThread. A screen-off or a shake
 * during speech also stops the service, and onDestroy then releases the camera, speech engine,
 * receiver and sensor and restores the saved ringer mode.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class LazyCallAnnService extends Service implements SensorEventListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * The field is static, so it is shared by every instance; announceCaller requests a stop when
     * it is false.
     */
    public static boolean active = true;
    int announceDelay = 100;
    /**
     * FlashThread reads this flag on its own thread, and onDestroy clears it so that a running
     * flash loop stops toggling.
     */
    boolean flashing = true;
    /**
     * Lets startAnnouncing schedule announceRunnable only once per service instance, however many
     * start commands arrive.
     */
    boolean callPending = true;
    Handler handler;
    Runnable announceRunnable;
    private TextToSpeech tts;
    private SharedPreferences prefs;
    private boolean repeatEnabled = true;
    private long lastShakeTime;
    private boolean sensorRegistered = false;
    SensorManager sensorManager;
    AudioManager audioManager;
    /**
     * Saved in onCreate and written back in onDestroy, so a silent or vibrate setting returns once
     * the service ends.
     */
    int originalRingerMode;
    BroadcastReceiver screenOffReceiver;

    /**
     * The camera fields are static, so every instance and every FlashThread share one camera
     * handle and one on/off state.
     */
    private static Camera camera;
    private static Camera.Parameters cameraParams;
    private static boolean flashOn;
    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {


        Log.e("Ser Caller activated", "Yes");
        super.onCreate();

        prefs = getSharedPreferences("callerName", MODE_PRIVATE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                originalRingerMode = audioManager.getRingerMode();
                // Speech goes out on the ring stream, which silent and vibrate modes mute, so the
                // ringer is switched to normal for the life of the service.
                if (originalRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification(getApplicationContext(), true);
        }

        try {
            // Passing this as the listener makes the engine call onInit later, once the engine has
            // been set up.
            tts = new TextToSpeech(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The receiver is registered in code because screen-off broadcasts reach only
            // receivers that are registered at runtime.
            registerReceiver(screenOffReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }


        announceRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: with "AnnounceDelay" set, the caller is repeated every 6.5 seconds;
                // otherwise the caller is repeated every 3.5 seconds.
                if (prefs.getBoolean("AnnounceDelay", false)) {
                    announceDelay = 6500;
                } else
                    announceDelay = 3500;
                if (repeatEnabled) {
                    if (prefs.getBoolean("AnnounceRepeat", true)) {
                        repeatEnabled = true;
                        if (LazyCallRecv.incomingNumber != null) {
                            announceCaller(LazyCallRecv.incomingNumber);
                        }
                        handler.postDelayed(this, announceDelay);
                    } else {
                        // With "AnnounceRepeat" off, this run still speaks and posts itself again.
                        // The next run finds repeatEnabled false and ends the loop, so the caller
                        // is spoken one more time.
                        repeatEnabled = false;
                        if (LazyCallRecv.incomingNumber != null) {
                            announceCaller(LazyCallRecv.incomingNumber);
                        }
                        handler.postDelayed(this, announceDelay);
                    }
                }

            }
        };


        if (prefs.getBoolean("isShakeCall", false)) {
            // The listener counts as registered only if registration succeeded, so onDestroy
            // unregisters only what was registered.
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }

        }

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;
            try {
                // The stored locale name defaults to the display name of the device locale.
                // findLocale falls back to the device locale when no available voice matches the
                // name.
                result = tts.setLanguage(findLocale(prefs.getString("speakingLocale", Locale.getDefault().getDisplayName()), tts));
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                result = tts.setLanguage(Locale.getDefault());
            }
            tts.setPitch(prefs.getFloat("pitch", 1));
            tts.setSpeechRate(prefs.getFloat("speed", 1));
            // With missing or unsupported language data nothing is spoken. Otherwise the caller is
            // announced once here, apart from announceRunnable.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

            } else {
                announceCaller((LazyCallRecv.incomingNumber));

            }
        }
    }

    private Locale findLocale(String localeName, TextToSpeech textToSpeech) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale speakingLocale = Locale.getDefault();

            // Names are compared by display name in the device language, ignoring case, and the
            // first match wins. getAvailableLanguages needs API 21, which is why the version check
            // is needed.
            Set<Locale> availableLocales = textToSpeech.getAvailableLanguages();
            for (Locale currentLocale : availableLocales) {
                if (currentLocale.getDisplayName().equalsIgnoreCase(localeName)) {
                    speakingLocale = currentLocale;
                    break;
                }
            }
            return speakingLocale;
        } else {
            return Locale.getDefault();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The flag is cleared first, so a FlashThread that is still looping stops toggling
            // before the camera is released.
            flashing = false;

            // Release the flashlight camera if it is still held
            try {
                if (camera != null) {
                    camera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (handler != null && announceRunnable != null) {
                    handler.removeCallbacks(announceRunnable);
                }

                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The ringer is restored only when onCreate had changed it from normal.
            if (audioManager != null && originalRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                audioManager.setRingerMode(originalRingerMode);
            }

            try {
                if (sensorManager != null && sensorRegistered) {
                    sensorManager.unregisterListener(this);
                    sensorRegistered = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onUtteranceCompleted(String uid) {

    }

    public void announceCaller(String number) {
        String callername = "";
        if (number == null) {
            number = "";
        }
        HashMap<String, String> params = new HashMap<String, String>();

        // The stream and volume keys send the speech to the ring stream at full volume, since 1 is
        // the top of the 0 to 1 volume range.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
        int streamType = AudioManager.STREAM_RING;
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));
        ContentResolver cr = getContentResolver();
        Cursor cursor;
        try {
            // The number is URL-encoded and appended to the phone lookup filter URI, which matches
            // contacts by phone number.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = cr.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Each matching contact is spoken with QUEUE_FLUSH, so a later match cuts off an
            // earlier one. For example, the prefix "Hey " and the contact "Sam" give "Hey Sam is
            // calling you."
            while (cursor.moveToNext()) {
                callername = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));

                if (LazyCallAnnService.active == false)
                    stopServiceSafely();

                tts.speak(prefs.getString("prefixText", "") + cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)) + " is calling you.", TextToSpeech.QUEUE_FLUSH, params);

            }
            cursor.close();

        } catch (Exception e) {
            // A failed query, such as one without contact permission or one that returns a null
            // cursor, lands here and leaves callername empty.
            e.printStackTrace();
        }

        // Reached with a non-empty number and no matching contact row, which speaks the
        // unknown-caller line. A null or empty number speaks nothing.
        if ((number != null) && !(number.equalsIgnoreCase("")) && callername == "") {
            if (LazyCallAnnService.active == false)
                stopServiceSafely();

            tts.speak(prefs.getString("prefixText","") + "An Unknown is calling you.", TextToSpeech.QUEUE_FLUSH, params);

        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // The intent may be null when the system restarts the service,
            // so check it before reading the action
            startForegroundNotification(this, true);

            if (intent != null && intent.getAction() != null) {
                // "mainServ" is matched as a substring, while "stopServ" must match exactly.
                if (intent.getAction().contains("mainServ")) {
                    startAnnouncing();
                } else if (intent != null && intent.getAction().equals("stopServ")) {
                    stopServiceSafely();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {

            // Flash only if the user enabled it
            if (prefs.getBoolean("flashAlertCaller", true)) {
                // With this preference on, each start command starts another FlashThread, and all
                // of them share the static camera.
                new FlashThread().start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private void stopServiceSafely() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and up the foreground notification is removed before stopping;
                // stopSelf runs on both paths.
                stopForeground(true);
                stopSelf();
            } else {
                stopSelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startFlashlight() {

        // Create the wake lock once
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:NotifFlashlight");

        }
        // Open the camera with a dummy preview texture
        camera = Camera.open();
        // Camera.open() above returns null when there is no back-facing camera and throws when the
        // camera is busy; either way the catch in FlashThread ends the flash run.
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private void stopFlashlight() {

        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                // Clearing the handle lets toggleFlashlight and onDestroy see that no camera is
                // held.
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleFlashlight() {
        System.err.println("#toggleFlashLight()");

        if (camera != null) {
            cameraParams = camera.getParameters();
            // Sets the mode opposite to flashOn and then flips the flag. stopFlashlight does not
            // reset flashOn, so its value carries over to the next run.
            cameraParams.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            flashOn = !flashOn;
        }

    }

    public void startForegroundNotification(Context mContext, boolean isscreenoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int NOTIFICATION_ID = 101; // Foreground notification ID
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "my_service";
            // A channel whose id already exists is kept rather than added again, so repeated calls
            // leave a single channel.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_NONE);
            mNotificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("service")
                    .setSmallIcon(R.drawable.speaker)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build();

            // The id is fixed at 101, so each call replaces the same notification instead of
            // adding another one.
            startForeground(NOTIFICATION_ID, notification);
        }

    }

    public void startAnnouncing() {

        try {
            if (callPending) {
                callPending = false;
                if (prefs.getBoolean("call", true)) {
                    try {
                        // The handler binds to the looper of the calling thread, which is the main
                        // thread when this is called from onStartCommand, so announceRunnable runs
                        // there.
                        handler = new Handler();
                        handler.postDelayed(announceRunnable, 10L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private class FlashThread extends Thread {
        int flashCount = 20;
        int flashIntervalMs = 300;

        public FlashThread() {
        }

        @Override
        public void run() {
            try {
                startFlashlight();

                // Each flash is one on and one off toggle,
                // so the loop runs twice the flash count
                for (int i = flashCount * 2; i > 0; i--) {
                    // Example: 20 flashes give 40 toggles with 39 pauses of 300 ms, about 11.7
                    // seconds. Once flashing is false, the loop runs through the remaining counts
                    // without toggling or sleeping, then releases the camera.
                    if (flashing) {
                        toggleFlashlight();
                        if (i != 1) {
                            sleep(flashIntervalMs); // Pause between toggles
                        }
                    }
                }
                stopFlashlight();
            } catch (Exception e) {
            }
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("Check", "Screen went OFF");

                // Stops any speech in progress, then stops the whole service whether or not it was
                // speaking.
                if (tts != null && tts.isSpeaking()) {
                    try {
                        tts.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                stopServiceSafely();

            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();

            // Shakes are ignored for one second after the last detected shake.
            if ((curTime - lastShakeTime) > 1000) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];

                // Example: a reading of (0, 0, 13.5) gives 13.5 − 9.81 ≈ 3.69, which is above the
                // 3.25 threshold, while a phone at rest gives about 0.
                double acceleration = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;
                if (acceleration > 3.25) {
                    lastShakeTime = curTime;
                    try {
                        // A shake stops the service only while speech is playing; a shake during
                        // silence is recorded but does nothing else.
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                            stopServiceSafely();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

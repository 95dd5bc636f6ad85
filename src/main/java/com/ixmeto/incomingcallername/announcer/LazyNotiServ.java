/*
 * An accessibility service that reacts to notification-state events, and to volume keys when the
 * "volumeKey" preference is on. For each notification it may blink the camera flash on a
 * background FlashThread. For the default SMS app or the com.whatsapp package it parses a sender
 * name and message text into the static callerName and messageText fields. It then restarts
 * LazySMSAnnServ, which reads those fields and speaks them, subject to the ringer mode and
 * preferences. A volume-up or volume-down release sends a local "stop" broadcast that ends a
 * running announcement.
 */
package com.ixmeto.incomingcallername.announcer;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.io.IOException;

public class LazyNotiServ extends AccessibilityService {
    /**
     * Static, so LazySMSAnnServ reads them directly, and on every repeat it reads the current
     * values. Each handled notification overwrites both before the announcer is restarted.
     */
    public static String callerName = "";
    public static String messageText = "";
    /**
     * Camera, parameters and torchOn are static, so every FlashThread of every service instance
     * shares them. torchOn survives between runs; a run of ten toggles leaves it at the value it
     * started with.
     */
    private static Camera camera;
    private static Camera.Parameters cameraParameters;
    private static boolean torchOn;
    /**
     * FlashThread checks this before each of its ten steps, and a step toggles the torch only
     * while it is true.
     */
    boolean flashing = true;
    private SharedPreferences preferences;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened here, before any event or key event can arrive. onKeyEvent,
        // handleAccessibilityEvent and restartSmsAnnouncer all dereference it, and it uses the
        // same preference file that LazySMSAnnServ reads.
        preferences = getSharedPreferences("callerName", MODE_PRIVATE);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

        // onServiceConnected asks for TYPES_ALL_MASK, so every event type arrives; only notification
        // changes are handled.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            handleAccessibilityEvent(accessibilityEvent);
        }


    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Each path returns super.onKeyEvent, which is false by default in AccessibilityService,
        // so the key is not consumed and the volume change still happens.
        if (preferences.getBoolean("volumeKey", false)) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    // Only the release acts, so one press sends one broadcast rather than one on
                    // down and one on up. A mute release sends nothing.
                    if (action == KeyEvent.ACTION_UP) {
                        switch (keyCode) {

                            case KeyEvent.KEYCODE_VOLUME_UP:
                                // LazySMSAnnServ's stopReceiver gets this in-process broadcast,
                                // stops any speech and stops the service.
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("stop"));
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("stop"));
                                break;
                            default:
                                break;
                        }

                    }
                    return super.onKeyEvent(event);

            }
        }
        return super.onKeyEvent(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("access is on", "yes On");
        return START_NOT_STICKY;
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        try {
            Log.e("ACCESS", "***** onServiceConnected");
            // Settings built here at connect time replace the service's declared configuration.
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // All event types are requested. notificationTimeout is the minimum gap in ms between
            // two events of one type.
            info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
            info.notificationTimeout = 100;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            // FLAG_REQUEST_FILTER_KEY_EVENTS is what makes the system deliver key presses to
            // onKeyEvent.
            info.flags = AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE | AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
            setServiceInfo(info);
        } catch (Exception e) {
            // A failure is only logged, and whatever configuration was already in effect stays.
            e.printStackTrace();
        }


    }

    /**
     * Two paths. With "flashAlertNoti" on, every package flashes and the method returns. Otherwise
     * only the default SMS package flashes, and only while "flashAlertSMS" is on (default true).
     * Without the camera permission nothing flashes. Example: flashAlertNoti off, flashAlertSMS at
     * its default and a notification from another app gives no flash.
     */
    private void flashForNotification(Context context, SharedPreferences sharedPreferences, String packageName) {
        if (sharedPreferences.getBoolean("flashAlertNoti", false)) {
            if (canUseCamera()) {
                FlashThread flashThread = new FlashThread();
                flashThread.start();
            }
            return;
        }


        // getDefaultSmsPackage can return null, and equalsIgnoreCase(null) is simply false, so no
        // SMS package means no SMS flash.
        if (packageName.equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(LazyNotiServ.this))) {

            if (sharedPreferences.getBoolean("flashAlertSMS", true)) {


                if (canUseCamera()) {
                    FlashThread flashThread = new FlashThread();
                    flashThread.start();
                }
                return;
            }
        }
    }

    /**
     * The flash runs for every notification before the announcement checks. isSms covers the
     * default SMS app with sms on (default true). isWhatsApp covers WhatsApp with isWhats on, except
     * incoming voice call notifications.
     */
    public void handleAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        flashForNotification(getApplicationContext(), preferences, accessibilityEvent.getPackageName().toString());
        boolean isSms = accessibilityEvent.getPackageName().toString().equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(LazyNotiServ.this)) && preferences.getBoolean("sms", true);
        // The non-empty text check comes before get(0), so the get(0) in the com.whatsapp branch
        // below cannot fail on an empty list.
        boolean isWhatsApp = accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.whatsapp") && preferences.getBoolean("isWhats", false) && !accessibilityEvent.getText().isEmpty() && !accessibilityEvent.getText().get(0).toString().equalsIgnoreCase("Incoming voice call");
        if (isSms) {
            try {
                String content = accessibilityEvent.getText().get(0).toString();
                Log.i("ContentValues", "onNotificationPosted: " + content);
                // Expects "sender: body". "Jo Ann: hi: there" gives callerName "JoAnn" and
                // messageText " hi". With no colon, split[1] throws, and the catch announces
                // "Unknown" with an empty messageText.
                String[] split = content.split(":");
                // All spaces are removed, not just the leading and trailing ones.
                String name = split[0].trim().replaceAll(" ", "");
                String txt = split[1];
                callerName = name;
                messageText = txt;
                // Called after both fields are set, so the restarted announcer reads the new
                // values.
                restartSmsAnnouncer();
                Log.i("ContentValues", "onNotificationPosted: " + callerName);
                Log.i("ContentValues", "onNotificationPosted: " + txt);
            } catch (Exception e) {
                e.printStackTrace();
                callerName = "Unknown";
                messageText = "";
                restartSmsAnnouncer();
            }
        } else if (isWhatsApp) {

            String whats = accessibilityEvent.getText().get(0).toString();
            Log.i("ContentValues", "onNotificationPosted: " + whats);

            // For text of 13 characters or fewer, callerName and messageText keep their previous
            // values, yet the announcer still restarts and speaks the earlier name. For a
            // 20-character text, callerName becomes its last 7 characters.
            if (whats.length() > 13) {
                callerName = whats.substring(13);
                messageText = "";
            }
            LazyNotiServ.this.restartSmsAnnouncer();

        }
    }

    /**
     * Checked on every flash attempt, so the permission being revoked takes effect at the next
     * notification.
     */
    private boolean canUseCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the parameters fresh from the camera on each call, and does nothing while camera is
     * null, for example after releaseCamera.
     */
    private void toggleFlashLight() {
        System.err.println("#toggleFlashLight()");
        if (camera != null) {
            // get the camera parameters instance
            cameraParameters = camera.getParameters();
            // set the flash mode based on current state of flash light
            cameraParameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            // set the camera parameters now
            camera.setParameters(cameraParameters);
            // now update the torch state variable
            torchOn = !torchOn;
        }
    }

    /**
     * The wake lock is released first, even when no camera is open. stopPreview comes before
     * release. Nulling the field makes a later toggle or release a no-op. Failures are only
     * logged.
     */
    private void releaseCamera() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (camera == null) {
                return;
            }

            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void openCameraAndFlash() {

        // The wake lock is created once per service instance and then reused. acquire has no
        // timeout here, so the matching release is in releaseCamera. A partial lock keeps the CPU
        // running through FlashThread's sleeps while the screen is off.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            int wakeLockType = PowerManager.PARTIAL_WAKE_LOCK;
            wakeLock = powerManager.newWakeLock(wakeLockType,
                    "NotifFlashlight:123");
        }
        wakeLock.acquire();

        // Camera.open throws if the camera is held elsewhere. FlashThread's catch then skips the
        // blinking and releases whatever camera is open.
        camera = Camera.open();

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Below API 14 a null display is set. Otherwise a SurfaceTexture on texture name 0
                // gives the preview a target without any view on screen.
                camera.setPreviewDisplay(null);
            } else {
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * The choice follows the ringer mode. Normal mode announces whenever
     * CallStateListener.canAnnounce is true; vibrate and silent each also need their own
     * preference. Example: vibrate mode with "AnnouncewhileVibrateModeSms" off starts nothing.
     * stopService comes before each start so that a running announcement service is stopped before
     * the new start.
     */
    private void restartSmsAnnouncer() {

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any other ringer mode value matches no case, and nothing starts.
        switch (audioManager.getRingerMode()) {

            case AudioManager.RINGER_MODE_NORMAL:
                if (CallStateListener.canAnnounce.get()) {
                    Log.i("ContentValues", "checkToSpeak: service started");
                    Intent service = new Intent(this, LazySMSAnnServ.class);
                    stopService(service);
                    ContextCompat.startForegroundService(this, service);
                }


                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (preferences.getBoolean("AnnouncewhileVibrateModeSms", false) && CallStateListener.canAnnounce.get()) {
                    Intent service = new Intent(this, LazySMSAnnServ.class);
                    stopService(service);
                    ContextCompat.startForegroundService(this, service);
                }

                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (preferences.getBoolean("AnnouncewhileSilentModeSms", false) && CallStateListener.canAnnounce.get()) {
                    Intent service = new Intent(this, LazySMSAnnServ.class);
                    stopService(service);
                    ContextCompat.startForegroundService(this, service);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Opens the camera, makes blinkCount * 2 torch toggles blinkDelay ms apart, then releases the
     * camera. Any exception, including one from Camera.open, jumps to the release. With 5 and 200,
     * ten toggles give five on/off blinks over about 1800 ms, because there is no sleep after the
     * last toggle.
     */
    private class FlashThread extends Thread {

        int blinkCount = 5;
        int blinkDelay = 200;

        public FlashThread() {
            super();

        }

        @Override
        public void run() {
            try {
                LazyNotiServ.this.openCameraAndFlash();
                // i counts 10 down to 1; the check i != 1 skips the pause after the final toggle.
                for (int i = this.blinkCount * 2; i > 0; i--) {
                    if (LazyNotiServ.this.flashing) {
                        LazyNotiServ.this.toggleFlashLight();
                        if (i != 1) {
                            sleep(this.blinkDelay);
                        }

                    }
                }
                LazyNotiServ.this.releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
                LazyNotiServ.this.releaseCamera();
            }
        }

    }
}

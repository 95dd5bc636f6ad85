/*
 * Blinks the camera flash from a background thread while the service lives. onCreate starts a
 * BlinkThread, which holds a partial wake lock, opens the camera with an off-screen preview and
 * toggles torch mode on a fixed interval. The thread stops toggling when it runs out of cycles or
 * when running becomes false. A start command with the action "Turn Off" stops the service, and
 * onDestroy clears running and releases the camera and wake lock through stopFlash.
 */
package com.ixmeto.incomingcallername.announcer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.io.IOException;

public class LazyLightBlinckServ extends Service {
    static boolean enabled = true;
    private Camera camera;
    private Parameters cameraParams;
    private WakeLock wakeLock;

    int blinkDelay = 100;
    /**
     * Cleared in onDestroy. After that the blink loop keeps counting down but no longer toggles or
     * sleeps.
     */
    boolean running = true;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            new BlinkThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the believed torch state carries over to later service instances. Each toggle
     * writes the opposite mode and then flips this flag.
     */
    private static boolean flashOn = false;
    private static boolean flashAvailable = false;

    private void toggleFlash() {
        try {
            if (this.camera != null) {
                this.cameraParams = camera.getParameters();
                this.cameraParams.setFlashMode(flashOn ? Parameters.FLASH_MODE_OFF : Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(this.cameraParams);

                flashOn = !flashOn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void startFlash() {
        try {
            if (this.wakeLock == null) {
                // Acquired only once and without a timeout. stopFlash releases it when it is still
                // held.
                this.wakeLock = ((PowerManager) this.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight:123");
                this.wakeLock.acquire();
            }

            if (this.camera == null) {
                this.camera = Camera.open();

                try {
                    // A SurfaceTexture gives the preview a target without any visible view, so
                    // startPreview can run.
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.camera.startPreview();
            }

            if (this.camera != null) {
                this.cameraParams = camera.getParameters();
                // Sets the mode from flashOn without flipping it. Starting from false, this call
                // sets TORCH, the first toggle sets TORCH again and flips the flag to true, and
                // the second toggle sets OFF.
                this.cameraParams.setFlashMode(flashOn ? Parameters.FLASH_MODE_OFF : Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(this.cameraParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            String action = intent.getAction();

            // Only "Turn Off" stops the service; any other action keeps it running. A null intent
            // throws here, and the exception is caught.
            if (action.equals("Turn Off")) {
                this.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a new BlinkThread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            this.running = false;
            stopFlash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopFlash() {
        try {
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    private class BlinkThread extends Thread {
        int intervalMs = 300;
        int cycles = 9000;

        public BlinkThread() {
        }

        @Override
        public void run() {
            try {

                startFlash();

                // 9000 cycles give 18000 toggles. With 300 ms between them and no sleep after the
                // last toggle, a full run takes about 5400 s (roughly 90 minutes) while running
                // stays true.
                int toggles = cycles * 2;

                for (int i = toggles; i > 0; i--) {
                    if (running) {
                        toggleFlash();
                        if (i != 1) {
                            sleep(intervalMs);
                        }
                    }
                }

                // stopFlash may also run from onDestroy. Because it nulls the camera and checks
                // isHeld, a second call skips releases that are already done.
                stopFlash();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * A started service that switches the camera torch. A "Turn On" intent opens the camera, starts a
 * preview on an off-screen texture and sets the flash mode while holding a partial wake lock. A
 * "Turn Off" intent stops the service, and onDestroy releases both the camera and the wake lock.
 * The static torchOff decides the mode: false selects the torch, true selects off.
 */
package com.ixmeto.incomingcallername.announcer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

public class LazyTorchController extends Service {

    static boolean torchEnabled = true;
    int flashInterval = 100;
    boolean active = true;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Static, so one lock object is shared by every instance in the process and created only once.
     */
    private static PowerManager.WakeLock wakeLock;
    private static boolean torchOnState;
    private static boolean torchOff;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @SuppressLint("NewApi")
    private void turnOnTorch() {
        try {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                int wakeLockType = PowerManager.PARTIAL_WAKE_LOCK;
                wakeLock = powerManager.newWakeLock(wakeLockType,
                        "NotifFlashlight:123");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            camera = Camera.open();
            try {
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture);

            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();


            if (camera != null) {
                // get the camera parameters instance
                cameraParameters = camera.getParameters();
                // set the flash mode based on current state of flash light
                cameraParameters
                        .setFlashMode(torchOff ? Camera.Parameters.FLASH_MODE_OFF
                                : Camera.Parameters.FLASH_MODE_TORCH);
                // set the camera parameters now
                camera.setParameters(cameraParameters);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Actions are compared case-sensitively; any other action does nothing.
            if (intent.getAction().equals("Turn On")) {

                this.turnOnTorch();
            } else if (intent.getAction().equals("Turn Off")) {

                // stopSelf leads to onDestroy, which turns the torch off.
                stopSelf();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Cleanup runs after super.onDestroy; failures are only logged.
            turnOffTorch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera is released before the wake lock. Nulling the field makes a repeated call skip
     * the camera steps, and the isHeld check guards the release.
     */
    private void turnOffTorch() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

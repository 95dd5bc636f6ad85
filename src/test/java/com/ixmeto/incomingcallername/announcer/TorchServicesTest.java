/*
 * Starts the two torch services with action strings through the app and checks the camera each one
 * holds after every command. "Turn On" must light the torch, "Blink" must keep the blinking
 * service running, "Turn Off" must stop a service and release its camera, and an idle phone state
 * broadcast must stop both.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/** Job 12: the torch services, started with their actions. */
@RunWith(RobolectricTestRunner.class)
public class TorchServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RunningServices services = new RunningServices();

    /**
     * Each command is one startService with the action set, followed by services.deliver() before
     * the caller checks anything.
     */
    private void command(Class<?> service, String action) {
        app.startService(new Intent(app, service).setAction(action));
        services.deliver();
    }

    @Test
    public void torchControllerLightsOnTurnOnAndReleasesTheCameraOnTurnOff() {
        command(LazyTorchController.class, "Turn On");
        // camera is the service's own field, read by reflection to see the flash mode it set.
        Camera camera = ReflectionHelpers.getField(services.get(LazyTorchController.class), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        command(LazyTorchController.class, "Turn Off");
        assertNull(services.get(LazyTorchController.class));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void blinkServiceTogglesTheTorchUntilTurnOff() throws InterruptedException {
        command(LazyLightBlinckServ.class, "Turn On");
        LazyLightBlinckServ blink = services.get(LazyLightBlinckServ.class);
        Set<String> modes = new HashSet<>();
        Camera camera = null;
        // The blinking runs off the test thread, so the flash mode is sampled every 10 ms, up to
        // 200 times or about two seconds, until both torch and off are seen; a null camera is
        // skipped.
        for (int i = 0; i < 200 && modes.size() < 2; i++) {
            Thread.sleep(10);
            camera = ReflectionHelpers.getField(blink, "camera");
            if (camera != null) {
                modes.add(camera.getParameters().getFlashMode());
            }
        }
        assertTrue(modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
        assertTrue(modes.contains(Camera.Parameters.FLASH_MODE_OFF));

        command(LazyLightBlinckServ.class, "Blink");
        assertNotNull(services.get(LazyLightBlinckServ.class));
        command(LazyLightBlinckServ.class, "Turn Off");
        assertNull(services.get(LazyLightBlinckServ.class));
        // The camera last read from the field must be released by Turn Off.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aPhoneStateBroadcastTurnsOffTheRunningTorchServices() {
        command(LazyTorchController.class, "Turn On");
        command(LazyLightBlinckServ.class, "Turn On");
        // An idle phone state, sent while both services are on, must stop both once the pending
        // work is run.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Screens.wait(0);
        services.deliver();
        assertNull(services.get(LazyTorchController.class));
        assertNull(services.get(LazyLightBlinckServ.class));
    }
}

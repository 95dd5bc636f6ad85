/*
 * Tests message announcements end to end: a notification accessibility event sent to LazyNotiServ
 * makes it start LazySMSAnnServ, which RunningServices delivers. The announcer then speaks through
 * the TtsEngineShadow engine and stops itself. Each case presets "callerName" preferences, the
 * ringer mode or CallStateListener.canAnnounce. It then checks spoken texts, whether the announcer
 * still runs, the ringer mode, sensor listeners or LazyNotiServ's static camera field. Speech is
 * read after TtsEngineShadow.ready returns the newest engine. Timed repeats are stepped with
 * Screens.wait on the main looper, while torch flashing is polled with real sleeps.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Job 11: message announcements, started by notification events to the accessibility service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngineShadow.class)
public class MessageAnnouncerTest {
    /**
     * Set as the default SMS app before each test; events from it are announced as SMS, while
     * other packages count as general notifications for the flash settings.
     */
    private static final String SMS_APP = "org.example.messages";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * A fresh instance per test, as JUnit builds one per test method, so no service carries over
     * between tests.
     */
    private final RunningServices services = new RunningServices();
    private LazyNotiServ notifications;

    @Before
    public void messageServiceTurnedOn() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        // Speech is available in the default locale, and the SMS prefix is "Hey ", which is why
        // every expected sentence starts with it.
        TtsEngineShadow.makeAvailable(Locale.getDefault());
        prefs.edit().putString("prefixTextSms", "Hey ").apply();
        // True lets announcements proceed; tests set it false to show it blocks them.
        CallStateListener.canAnnounce.set(true);
        notifications = Robolectric.buildService(LazyNotiServ.class).create().get();
        notifications.onServiceConnected();
    }

    /**
     * Builds a notification-state-changed event. Null text leaves its text list empty, the case
     * the com.whatsapp test checks. The event goes to the service, then the announcer start it
     * asks for is delivered.
     */
    private void notification(String packageName, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        if (text != null) {
            event.getText().add(text);
        }
        notifications.onAccessibilityEvent(event);
        services.deliver();
    }

    /** The utterances of the announcer that this notification starts, once its speech is done; null when none starts. */
    private String announced(String packageName, String text) {
        notification(packageName, text);
        // No running announcer after delivery means the notification was filtered out.
        if (services.get(LazySMSAnnServ.class) == null) {
            return null;
        }
        TtsEngineShadow engine = TtsEngineShadow.ready();
        // The looper run lets speech finish, and the second delivery carries out the announcer's
        // self-stop, checked next. Utterances are joined with "|", so a repeat would read "a|a".
        Screens.wait(0);
        services.deliver();
        assertNull(services.get(LazySMSAnnServ.class));
        return String.join("|", engine.getSpokenTextList());
    }

    @Test
    public void smsSenderIsAnnouncedOnceAndTheAnnouncerStops() {
        // The sender is the text before the colon. A phone number there, or no colon at all, gives
        // "Unknown".
        assertEquals("Hey You have a message from Anna", announced(SMS_APP, "Anna: see you at six"));
        assertEquals("Hey You have a message from Unknown", announced(SMS_APP, "+15551234567: see you at six"));
        assertEquals("Hey You have a message from Unknown", announced(SMS_APP, "see you at six"));
        prefs.edit().putBoolean("smscontent", true).apply();
        // With smscontent on, " and message is " is followed by the text after the colon, which
        // keeps its own leading space, hence the two spaces.
        assertEquals("Hey You have a message from Anna and message is  see you at six", announced(SMS_APP, "Anna: see you at six"));
        prefs.edit().putBoolean("sms", false).apply();
        assertNull(announced(SMS_APP, "Anna: see you at six"));
    }

    @Test
    public void whatsAppSenderIsAnnouncedOnlyWithWhatsAppOnAndNotForVoiceCalls() {
        // Messages from com.whatsapp are ignored until isWhats is on; the name follows "Message
        // from", and voice-call or empty notifications are never announced.
        assertNull(announced("com.whatsapp", "Message from Ben"));
        prefs.edit().putBoolean("isWhats", true).apply();
        assertEquals("Hey You have a message from Ben", announced("com.whatsapp", "Message from Ben"));
        assertNull(announced("com.whatsapp", "Incoming voice call"));
        assertNull(announced("com.whatsapp", null));
    }

    @Test
    public void ringerModesAndCallsDecideWhetherToAnnounce() {
        // Vibrate mode blocks announcing until its flag is set. After the announcement the ringer
        // is back in vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(announced(SMS_APP, "Anna: hi"));
        prefs.edit().putBoolean("AnnouncewhileVibrateModeSms", true).apply();
        assertNotNull(announced(SMS_APP, "Anna: hi"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(announced(SMS_APP, "Anna: hi"));
        prefs.edit().putBoolean("AnnouncewhileSilentModeSms", true).apply();
        assertNotNull(announced(SMS_APP, "Anna: hi"));

        // A false canAnnounce blocks speech even with both ringer flags on.
        CallStateListener.canAnnounce.set(false);
        assertNull(announced(SMS_APP, "Anna: hi"));
    }

    @Test
    public void anAnnouncerThatCannotSpeakStopsAndRestoresTheRinger() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prefs.edit().putBoolean("AnnouncewhileSilentModeSms", true).apply();
        notification(SMS_APP, "Anna: hi");
        // The engine is taken from the last TextToSpeech instance the announcer created, and init
        // is failed by hand instead of through ready.
        TtsEngineShadow engine = Shadow.extract(TtsEngineShadow.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);
        // After the failed init, the announcer has stopped itself and the ringer is silent again.
        services.deliver();
        assertNull(services.get(LazySMSAnnServ.class));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        notification(SMS_APP, "Anna: hi");
        // canAnnounce turns false after the announcer starts but before its engine is ready, so at
        // init it speaks nothing, stops, and leaves the ringer silent.
        CallStateListener.canAnnounce.set(false);
        engine = TtsEngineShadow.ready();
        services.deliver();
        assertNull(engine.getLastSpokenText());
        assertNull(services.get(LazySMSAnnServ.class));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void repeatSpeaksSmsRepeatTimesThreeSecondsApartThenStops() {
        // Three repeats: the utterances come at 0, 3000 and 6000 ms. At 2999 ms only one exists,
        // and after the third the announcer stops.
        prefs.edit().putBoolean("AnnounceRepeatSms", true).putInt("SmsRepeatTimes", 3).apply();
        notification(SMS_APP, "Anna: hi");
        TtsEngineShadow engine = TtsEngineShadow.ready();
        Screens.wait(2999);
        assertEquals(1, engine.getSpokenTextList().size());
        Screens.wait(1);
        assertEquals(2, engine.getSpokenTextList().size());
        Screens.wait(3000);
        assertEquals(3, engine.getSpokenTextList().size());
        services.deliver();
        assertNull(services.get(LazySMSAnnServ.class));

        // AnnounceDelaySms widens the gap to 6000 ms: one utterance at 5999 ms, two at 6000.
        prefs.edit().putBoolean("AnnounceDelaySms", true).apply();
        notification(SMS_APP, "Anna: hi");
        engine = TtsEngineShadow.ready();
        Screens.wait(5999);
        assertEquals(1, engine.getSpokenTextList().size());
        Screens.wait(1);
        assertEquals(2, engine.getSpokenTextList().size());
    }

    @Test
    public void volumeKeyOrShakeStopsTheSpeech() {
        // Five repeats keep the announcer running when the key arrives. Without volumeKey, the key
        // leaves speech going.
        prefs.edit().putBoolean("AnnounceRepeatSms", true).putInt("SmsRepeatTimes", 5).apply();
        notification(SMS_APP, "Anna: hi");
        TtsEngineShadow engine = TtsEngineShadow.ready();
        notifications.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        Screens.wait(0);
        services.deliver();
        assertFalse(engine.isStopped());
        assertNotNull(services.get(LazySMSAnnServ.class));

        prefs.edit().putBoolean("volumeKey", true).apply();
        // With volumeKey on, up and down each stop the engine and end the announcer.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            notification(SMS_APP, "Anna: hi");
            engine = TtsEngineShadow.ready();
            notifications.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            Screens.wait(0);
            services.deliver();
            assertTrue(engine.isStopped());
            assertNull(services.get(LazySMSAnnServ.class));
        }

        prefs.edit().putBoolean("isShakeSMS", true).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the notification, so the new announcer finds it when
        // it registers.
        shadowOf(sensors).addSensor(accelerometer);
        notification(SMS_APP, "Anna: hi");
        LazySMSAnnServ announcer = services.get(LazySMSAnnServ.class);
        engine = TtsEngineShadow.ready();
        // One reading of 13.1 on the z axis stops speech. The announcer ends and also unregisters
        // itself as a sensor listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 13.1f}).build());
        services.deliver();
        assertTrue(engine.isStopped());
        assertNull(services.get(LazySMSAnnServ.class));
        assertFalse(shadowOf(sensors).hasListener(announcer));
    }

    /**
     * Polls the static camera for torch mode for up to 50 × 10 ms of real time. It then waits up
     * to 3 s for the field to clear, so the next call starts with the camera released.
     */
    private boolean torchFlashed(String packageName) throws InterruptedException {
        notification(packageName, "Anna: hi");
        boolean lit = false;
        for (int i = 0; i < 50 && !lit; i++) {
            Thread.sleep(10);
            Camera camera = ReflectionHelpers.getStaticField(LazyNotiServ.class, "camera");
            lit = camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        }
        for (int i = 0; i < 300 && ReflectionHelpers.getStaticField(LazyNotiServ.class, "camera") != null; i++) {
            Thread.sleep(10);
        }
        return lit;
    }

    @Test
    public void notificationsFlashTheTorchByTheirSettingsOnceTheCameraIsGranted() throws InterruptedException {
        // Without the camera permission nothing flashes. Once granted, SMS flashes by default,
        // other packages only with flashAlertNoti, and SMS stops flashing once flashAlertSMS is
        // off.
        assertFalse(torchFlashed(SMS_APP));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(torchFlashed(SMS_APP));
        assertFalse(torchFlashed("org.example.mail"));
        prefs.edit().putBoolean("flashAlertNoti", true).apply();
        assertTrue(torchFlashed("org.example.mail"));
        prefs.edit().putBoolean("flashAlertNoti", false).putBoolean("flashAlertSMS", false).apply();
        assertFalse(torchFlashed(SMS_APP));
    }

    /** A camera whose preview fails to start. */
    @Implements(Camera.class)
    public static class PreviewFailingCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera the service opened, whichever thread called
         * startPreview.
         */
        static Camera failed;
        @RealObject
        private Camera camera;

        @Implementation
        protected void startPreview() {
            // Recorded before throwing, so the test can check the same camera was released.
            failed = camera;
            throw new RuntimeException("startPreview failed");
        }
    }

    @Test
    @Config(shadows = {TtsEngineShadow.class, PreviewFailingCamera.class})
    public void aNotificationFlashWhoseCameraFailsStillReleasesTheCamera() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        notification(SMS_APP, "Anna: hi");
        // Waits up to 3 s of real time for the failing camera to be recorded and released; the
        // assertion shows release happens even when starting the preview throws.
        for (int i = 0; i < 300 && (PreviewFailingCamera.failed == null || !shadowOf(PreviewFailingCamera.failed).isReleased()); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(PreviewFailingCamera.failed).isReleased());
    }
}

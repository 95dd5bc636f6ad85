/*
 * Drives the call announcer with phone-state broadcasts and checks which services start, what the
 * text-to-speech shadow spoke, and how the ringer, the torch and static flags change. Before each
 * test the contacts provider holds two contacts, an engine is available for the default locale,
 * and the preferences hold a greeting prefix with the flash alert off. phoneState sends a
 * broadcast and then calls Screens.wait(0) and services.deliver(), so every assertion after it
 * reads service state after those calls. The static fields on LazyCallAnnService, LazyCallRecv and
 * CallStateListener are set in the @Before method, so each test begins with the same values.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 9 and 10: the incoming-call announcement, started by PHONE_STATE broadcasts, and its repeat alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngineShadow.class)
public class CallAnnouncerTest {
    /**
     * BEN is stored with separators in phoneWithTwoContacts. STRANGER is stored for no contact.
     */
    private static final String ANNA = "5551234567";
    private static final String BEN = "5559876543";
    private static final String STRANGER = "5550001111";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test writes its settings into this file under the name callerName before it rings.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final RunningServices services = new RunningServices();
    private Contacts contacts;

    /** The contacts provider, keeping each cursor that it answers with. */
    public static class Contacts extends ContactsStandIn {
        /**
         * Every query's cursor is kept, so a test can count the lookups and check afterwards that
         * each cursor was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void phoneWithTwoContacts() {
        contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        addContact("Anna", ANNA);
        // Stored as (555) 987-6543, while announcerListChoosesContactsOrUnknownNumbers rings with
        // the plain digits of BEN and still expects a contact match.
        addContact("Ben", "(555) 987-6543");
        TtsEngineShadow.makeAvailable(Locale.getDefault());
        // The prefix "Hi " is why every expected phrase starts with "Hi ".
        prefs.edit().putString("prefixText", "Hi ").putBoolean("flashAlertCaller", false).apply();
        // Static state is set here, so each test starts with the service flagged active, a ring
        // count of 1 and announcing allowed.
        LazyCallAnnService.active = true;
        LazyCallRecv.ringCount = 1;
        CallStateListener.canAnnounce.set(true);
    }

    private void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, name);
        contact.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, contact);
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // With a null number, EXTRA_INCOMING_NUMBER is left out of the broadcast.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        Screens.wait(0);
        services.deliver();
    }

    /** Rings with this number and tells whether the receiver started the announcement. */
    private boolean announced(String number) {
        // Cleared first so only the starts caused by this ring count. The idle broadcast
        // afterwards ends the call before the next ring.
        services.startActions.clear();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        boolean announced = services.startActions.contains("mainServ");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        return announced;
    }

    @Test
    public void contactIsAnnouncedByNameEveryThreeAndAHalfSecondsUntilTheCallIsAnswered() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        assertNotNull(services.get(LazyCallAnnService.class));
        TtsEngineShadow engine = TtsEngineShadow.ready();
        assertEquals("Hi Anna is calling you.", engine.getLastSpokenText());
        // Timing trace: one phrase when the engine is ready and two after 10 ms. At 10 + 3499 ms
        // there are still two, and one more millisecond brings the third, so repeats come 3500 ms
        // apart.
        Screens.wait(10);
        assertEquals(2, engine.getSpokenTextList().size());
        Screens.wait(3499);
        assertEquals(2, engine.getSpokenTextList().size());
        Screens.wait(1);
        assertEquals(3, engine.getSpokenTextList().size());

        // Going offhook removes the service, and 10 s later the count is still three.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, ANNA);
        assertNull(services.get(LazyCallAnnService.class));
        Screens.wait(10000);
        assertEquals(3, engine.getSpokenTextList().size());
        // Three contact queries were made, and each assertion below checks that its cursor was
        // closed.
        assertEquals(3, contacts.cursors.size());
        for (Cursor cursor : contacts.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void unknownNumberIsAnnouncedAsUnknownAndWithoutRepeatNotAgain() {
        // With AnnounceRepeat off, an unknown caller is still spoken twice within 10 ms, and
        // nothing more comes in the next 10 s.
        prefs.edit().putBoolean("AnnounceRepeat", false).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        TtsEngineShadow engine = TtsEngineShadow.ready();
        Screens.wait(10);
        assertEquals(Arrays.asList("Hi An Unknown is calling you.", "Hi An Unknown is calling you."), engine.getSpokenTextList());
        Screens.wait(10000);
        assertEquals(2, engine.getSpokenTextList().size());
    }

    @Test
    public void announceDelayRepeatsEverySixAndAHalfSeconds() {
        prefs.edit().putBoolean("AnnounceDelay", true).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        TtsEngineShadow engine = TtsEngineShadow.ready();
        // At 10 + 6499 ms there are still two phrases, and one more millisecond gives the third,
        // so AnnounceDelay widens the gap from 3500 to 6500 ms.
        Screens.wait(10 + 6499);
        assertEquals(2, engine.getSpokenTextList().size());
        Screens.wait(1);
        assertEquals(3, engine.getSpokenTextList().size());
    }

    @Test
    public void announcerListChoosesContactsOrUnknownNumbers() {
        // Without AnnouncerList set, a stranger is announced.
        assertTrue(announced(STRANGER));
        // AnnouncerList 1 announces contacts only. BEN matches despite his stored formatting, the
        // +91-prefixed ANNA still counts as a contact, and "123" matches nothing. AnnouncerList 2
        // announces only numbers that are not contacts.
        prefs.edit().putInt("AnnouncerList", 1).apply();
        assertTrue(announced(ANNA));
        assertTrue(announced(BEN));
        assertTrue(announced("+91" + ANNA));
        assertFalse(announced(STRANGER));
        assertFalse(announced("123"));
        prefs.edit().putInt("AnnouncerList", 2).apply();
        assertFalse(announced(ANNA));
        assertTrue(announced(STRANGER));
    }

    @Test
    public void silentAndVibrateModesAnnounceOnlyWithTheirSettingsAndTheRingerIsRestored() {
        // Silent and vibrate modes each block the announcement while their own settings are off.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(announced(ANNA));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(announced(ANNA));

        prefs.edit().putBoolean("AnnouncewhileVibrateMode", true).putBoolean("AnnouncewhileSilentMode", true).apply();
        assertTrue(announced(ANNA));
        // In vibrate mode the ringer stays at vibrate. In silent mode it becomes normal while
        // ringing and returns to silent once the call is idle.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ANNA);
        assertNull(services.get(LazyCallAnnService.class));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void callAnnouncementSwitchedOffStartsNothing() {
        // With the call setting false, ringing starts no service at all.
        prefs.edit().putBoolean("call", false).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        assertTrue(services.startActions.isEmpty());
    }

    @Test
    public void shakeWhileSpeakingOrTheScreenGoingOffStopsTheAnnouncer() {
        prefs.edit().putBoolean("isShakeCall", true).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        TtsEngineShadow engine = TtsEngineShadow.ready();

        // The first reading, 12.5 on the z axis, leaves the service running. The second, 13.1,
        // stops the engine and removes the service.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 12.5f}).build());
        services.deliver();
        assertNotNull(services.get(LazyCallAnnService.class));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 13.1f}).build());
        services.deliver();
        assertTrue(engine.isStopped());
        assertNull(services.get(LazyCallAnnService.class));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        assertNotNull(services.get(LazyCallAnnService.class));
        // A later ring starts the service again, and a screen-off broadcast alone removes it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.wait(0);
        services.deliver();
        assertNull(services.get(LazyCallAnnService.class));
    }

    @Test
    public void torchFlashesForACallWhileFlashAlertCallerIsOn() throws InterruptedException {
        prefs.edit().putBoolean("flashAlertCaller", true).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        List<String> flashModes = Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        Camera camera = null;
        // Polls instead of idling the looper: up to 200 checks 10 ms apart, about 2 s, until the
        // service's static camera field exists and reports torch or off mode.
        for (int i = 0; i < 200 && (camera == null || !flashModes.contains(camera.getParameters().getFlashMode())); i++) {
            Thread.sleep(10);
            camera = ReflectionHelpers.getStaticField(LazyCallAnnService.class, "camera");
        }
        assertTrue(flashModes.contains(camera.getParameters().getFlashMode()));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, ANNA);
        // After the idle broadcast, the static camera field must fall back to null within the same
        // bound of about 2 s.
        for (int i = 0; i < 200 && camera != null; i++) {
            Thread.sleep(10);
            camera = ReflectionHelpers.getStaticField(LazyCallAnnService.class, "camera");
        }
        assertNull(camera);
    }

    @Test
    public void callStateKeepsCanAnnounceInStep() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state on the telephony shadow reaches CallStateListener straight away.
        // Offhook clears canAnnounce and idle sets it again. With AnnounceInCallSmsDisable false,
        // ringing leaves it set.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(CallStateListener.canAnnounce.get());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(CallStateListener.canAnnounce.get());
        prefs.edit().putBoolean("AnnounceInCallSmsDisable", false).apply();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(CallStateListener.canAnnounce.get());
    }

    @Test
    public void alarmRestartsTheAnnouncerUntilTheRingCountPassesItsLimit() {
        // With RepeatSpeakCount 2 and ringCount starting at 1, the first two alarms restart the
        // service and the third starts nothing. A restart shows up as exactly one start with a
        // null action, which is why the list is compared with a singleton null.
        prefs.edit().putInt("RepeatSpeakCount", 2).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        LazyCallAnnService ringing = services.get(LazyCallAnnService.class);
        boolean[] restarted = new boolean[3];
        for (int i = 0; i < restarted.length; i++) {
            services.startActions.clear();
            app.sendBroadcast(new Intent(app, LazyAlarmRecv.class));
            Screens.wait(0);
            services.deliver();
            restarted[i] = services.startActions.equals(Collections.singletonList(null));
        }
        assertTrue(Arrays.equals(new boolean[]{true, true, false}, restarted));
        // The restarted service is a new instance, and it speaks Anna's phrase again.
        assertNotSame(ringing, services.get(LazyCallAnnService.class));
        assertEquals("Hi Anna is calling you.", TtsEngineShadow.ready().getLastSpokenText());

        // With the ring count back at 1, an alarm in vibrate or silent mode starts nothing and
        // leaves the count at 1, because those modes' announce settings are still off.
        LazyCallRecv.ringCount = 1;
        for (int mode : new int[]{AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT}) {
            audio.setRingerMode(mode);
            services.startActions.clear();
            app.sendBroadcast(new Intent(app, LazyAlarmRecv.class));
            Screens.wait(0);
            services.deliver();
            assertTrue(services.startActions.isEmpty());
            assertEquals(1, LazyCallRecv.ringCount);
        }
    }
}

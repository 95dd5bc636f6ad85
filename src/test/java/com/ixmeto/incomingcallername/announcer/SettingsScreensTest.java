/*
 * Opens each settings screen as a user does: it clicks the home button and rebuilds the started
 * intent as a real activity. It then checks the screen's switches, the prefix text it saves, its
 * permission requests and the accessibility-settings prompt. Switches are found by their visible
 * label, and every flip is compared against a snapshot of the whole "callerName" file, so a wrong
 * or extra write fails. enableMessageService writes the secure settings that list LazyNotiServ as
 * an enabled accessibility service, and with it on the prompt does not appear.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import com.ixmeto.incomingcallername.announcer.lazy_act.LazyFlashBlink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 5 to 7: the call, SMS and flash-alert settings screens, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("callerName", Context.MODE_PRIVATE);

    /**
     * Builds the class named in the intent that home's click started, passing that same intent so
     * its extras reach the screen.
     */
    private Activity openFromHome(int button) throws ClassNotFoundException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Each switch shows its stored default; flipping it stores its key, and only that key. */
    private void assertSwitchesShowAndStore(Activity screen, int[] labels, String[] keys, boolean[] defaults) {
        // Snapshot of all stored values. Each click adds only its own key, flipped, to the
        // expected map. Example: "call" shows true, the click makes expected call=false, and the
        // whole file must then equal that map.
        Map<String, Object> expected = new HashMap<>(prefs.getAll());
        for (int i = 0; i < labels.length; i++) {
            Switch control = Screens.withText(screen.getWindow().getDecorView(), screen.getString(labels[i]));
            // keys[i] is the failure message naming the switch.
            assertEquals(keys[i], defaults[i], control.isChecked());
            control.performClick();
            expected.put(keys[i], !defaults[i]);
            assertEquals(expected, prefs.getAll());
        }
    }

    private void assertSaveStores(Activity screen, String key) {
        // The trailing space in "Dear " checks the text is stored exactly as typed.
        screen.<EditText>findViewById(R.id.editText).setText("Dear ");
        screen.findViewById(R.id.save).performClick();
        assertEquals("Dear ", prefs.getString(key, null));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    private static void enableMessageService() {
        // The enabled flag plus the service list in package/class form.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.ixmeto.incomingcallername.announcer/com.ixmeto.incomingcallername.announcer.LazyNotiServ");
    }

    @Test
    public void callAnnouncerScreenShowsAndStoresItsSettings() throws ClassNotFoundException {
        // Seeded before opening to check the screen shows the stored prefix.
        prefs.edit().putString("prefixText", "Hello ").apply();
        Activity screen = openFromHome(R.id.callerName);
        assertEquals("Hello ", screen.<EditText>findViewById(R.id.editText).getText().toString());
        // The three permissions must be requested together in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        assertSwitchesShowAndStore(screen,
                new int[]{R.string.announce_calls, R.string.announce_repeat, R.string.stop_on_shake, R.string.announce_vibrate, R.string.announce_silent},
                new String[]{"call", "AnnounceRepeat", "isShakeCall", "AnnouncewhileVibrateMode", "AnnouncewhileSilentMode"},
                new boolean[]{true, true, false, false, false});
        assertSaveStores(screen, "prefixText");

        // A looper run lets the toolbar lay out its navigation button. Clicking each ImageButton
        // in it reaches that button without knowing its index, and the screen finishes.
        Screens.wait(0);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callAnnouncerScreenAsksNothingOnceItsPermissionsAreGranted() throws ClassNotFoundException {
        // Granting only contacts and phone state is enough for the screen to request nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(openFromHome(R.id.callerName)).getLastRequestedPermission());
    }

    @Test
    public void smsAnnouncerScreenStoresItsSettingsAndOffersTheAccessibilitySettings() throws ClassNotFoundException {
        Activity screen = openFromHome(R.id.smsName);
        assertSwitchesShowAndStore(screen,
                new int[]{R.string.announce_sms, R.string.announce_whatsapp, R.string.read_message, R.string.stop_on_shake,
                        R.string.stop_on_volume_key, R.string.announce_vibrate, R.string.announce_silent},
                new String[]{"sms", "isWhats", "smscontent", "isShakeSMS", "volumeKey", "AnnouncewhileVibrateModeSms", "AnnouncewhileSilentModeSms"},
                new boolean[]{true, false, false, false, false, false, false});
        assertSaveStores(screen, "prefixTextSms");

        // A 300 ms looper run lets the prompt show; its positive button opens the accessibility
        // settings.
        Screens.wait(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.wait(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void smsAnnouncerScreenOffersNothingWhenTheMessageServiceIsOn() throws ClassNotFoundException {
        enableMessageService();
        openFromHome(R.id.smsName);
        Screens.wait(300);
        // With the service listed as enabled, no dialog shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void flashAlertScreenStoresItsSettingsAndAsksForTheCameraThenTheAccessibilitySettings() throws ClassNotFoundException {
        Activity screen = openFromHome(R.id.flashAlert);
        assertSwitchesShowAndStore(screen,
                new int[]{R.string.flash_sms, R.string.flash_calls, R.string.flash_notifications},
                new String[]{"flashAlertSMS", "flashAlertCaller", "flashAlertNoti"},
                new boolean[]{true, true, false});
        // Only the camera is requested, and no dialog shows while that request is unanswered.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The answer is delivered by calling the callback with request code 101 and a granted
        // result, after which the accessibility dialog appears.
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.wait(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void flashAlertScreenWithTheCameraAndTheMessageServiceOnAsksNothing() throws ClassNotFoundException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        enableMessageService();
        Activity screen = openFromHome(R.id.flashAlert);
        // With the camera granted and the service on, nothing is requested and no dialog shows.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

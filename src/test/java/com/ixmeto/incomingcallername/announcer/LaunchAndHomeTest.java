/*
 * Drives the app's first screens under Robolectric: the privacy consent screen, the splash, the
 * home screen with its buttons, drawer and native ad, and the protected-apps dialog. Each test
 * builds an activity, acts on its views, and reads the activity it started through nextScreen. The
 * "callerName" and "ProtectedApps" preference files hold what the screens stored, so tests seed
 * them before a screen starts and read them afterwards. Timed steps advance the paused main looper
 * with Screens.wait, except the privacy text, which the helper polls for with real sleeps between
 * looper runs.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmeto.incomingcallername.announcer.lazy_act.LazyFlashBlink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 4: first launch, splash, home screen and the protected-apps prompt. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file the app reads, so a test can preset firstTime before a screen starts and check it
     * after a click.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("callerName", Context.MODE_PRIVATE);

    /**
     * Pops the next started intent, so each call consumes one. It returns the target class for
     * explicit intents, the data address for implicit ones such as links, and null when nothing
     * was started.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static PrivacyAct privacyScreenWithItsText() throws InterruptedException {
        PrivacyAct privacy = Robolectric.buildActivity(PrivacyAct.class).setup().get();
        TextView info = privacy.findViewById(R.id.tv_info);
        // At most 500 rounds of a 10 ms real sleep plus a looper run, about 5 seconds, before the
        // assertion below fails on text that is still empty.
        for (int i = 0; i < 500 && info.getText().length() == 0; i++) {
            Thread.sleep(10);
            Screens.wait(0);
        }
        // Seeing "Contacts" shows the actual privacy text loaded, not just any non-empty text.
        assertTrue(info.getText().toString().contains("Contacts"));
        return privacy;
    }

    @Test
    public void firstLaunchNeedsTheBoxTickedBeforeStart() throws InterruptedException {
        PrivacyAct privacy = privacyScreenWithItsText();
        // With the box unticked, the click must only toast: no next screen, no finish and no
        // stored flag.
        privacy.findViewById(R.id.btn_start).performClick();
        assertEquals("Please tick check box first", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(privacy));
        assertFalse(privacy.isFinishing());

        // Once ticked, the click stores firstTime as false, which the later-launch test relies on,
        // then moves to the splash and finishes.
        privacy.<CheckBox>findViewById(R.id.checkbox).setChecked(true);
        privacy.findViewById(R.id.btn_start).performClick();
        assertFalse(prefs.getBoolean("firstTime", true));
        assertEquals(LazyFirstSplash.class.getName(), nextScreen(privacy));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void scrollingThePrivacyTextToItsEndTicksTheBox() throws InterruptedException {
        PrivacyAct privacy = privacyScreenWithItsText();
        ScrollView scroll = privacy.findViewById(R.id.scrollEnd);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        // scrollTo moves the view; calling the observer's scroll-changed dispatch by reflection
        // makes the listener registered on the ViewTreeObserver run with the bottom position.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(privacy.<CheckBox>findViewById(R.id.checkbox).isChecked());
    }

    @Test
    public void laterLaunchGoesStraightToTheSplash() {
        // With firstTime already false, PrivacyAct forwards to the splash during setup, without
        // any click.
        prefs.edit().putBoolean("firstTime", false).apply();
        PrivacyAct privacy = Robolectric.buildActivity(PrivacyAct.class).setup().get();
        assertEquals(LazyFirstSplash.class.getName(), nextScreen(privacy));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void splashOpensHomeAfterTwoSecondsUnlessBackIsPressed() {
        LazyFirstSplash splash = Robolectric.buildActivity(LazyFirstSplash.class).setup().get();
        // The looper clock is advanced 1900 ms with nothing started, then 100 ms more reaches 2000
        // ms, when the splash starts MainActivity and finishes.
        Screens.wait(1900);
        assertNull(nextScreen(splash));
        Screens.wait(100);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        LazyFirstSplash leftEarly = Robolectric.buildActivity(LazyFirstSplash.class).setup().get();
        // Back within the delay drops the pending launch: even 3000 ms later nothing has started.
        leftEarly.onBackPressed();
        Screens.wait(3000);
        assertNull(nextScreen(leftEarly));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheNativeAdFillsItsContainer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 100 ms looper run lets the ad callback fill the container with exactly one child
        // holding the call-to-action view.
        Screens.wait(100);
        ViewGroup ads = home.findViewById(R.id.native_ad_container);
        assertEquals(1, ads.getChildCount());
        assertNotNull(ads.findViewById(R.id.native_ad_call_to_action));

        // Parallel arrays: button i must open screens[i]. Each nextScreen call consumes that
        // click's intent, so the next round sees only its own.
        int[] buttons = {R.id.callerName, R.id.smsName, R.id.flashAlert, R.id.action_settings};
        Class<?>[] screens = {LazyCallAnn.class, LazySmsSpeak.class, LazyFlashBlink.class, LazyCustomization.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(home));
        }
    }

    @Test
    public void drawerItemsOpenTheirAddressesThroughTheStoreAppOrTheWeb() {
        // checkActivities(true) makes unresolved starts fail, so links open only where
        // Screens.install registered a handler. With only an https viewer, the rate item ends at
        // its web address.
        shadowOf(app).checkActivities(true);
        Screens.install("org.example.browser", Intent.ACTION_VIEW, "https");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("https://play.google.com/store/details?id=" + app.getPackageName(), nextScreen(home));
        nav.getMenu().performIdentifierAction(R.id.privacyP, 0);
        assertTrue(nextScreen(home).startsWith("https://docs.google.com/document/"));
        nav.getMenu().performIdentifierAction(R.id.moreApps, 0);
        assertTrue(nextScreen(home).startsWith("https://play.google.com/store/apps/developer"));

        Screens.install("org.example.store", Intent.ACTION_VIEW, "market");
        nav.getMenu().performIdentifierAction(R.id.recm, 0);
        assertEquals("market://details?id=com.example.callrecorder", nextScreen(home));
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=" + app.getPackageName(), nextScreen(home));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but the back press closes it animated. Sixty 16 ms
        // frames (about 960 ms) of looper time plus computeScroll settle it closed before it is
        // checked.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        for (int frame = 0; frame < 60; frame++) {
            Screens.wait(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        // Only the second back, with the drawer closed, finishes home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aResolvableProtectedAppsScreenIsOfferedUntilItIsOpened() {
        // Registering the component of INTENTS[1] as an installed activity makes one
        // protected-apps intent resolve, so home shows the dialog on start.
        ComponentName maker = ProtectedAppIntents.INTENTS[1].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maker);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone does not set the skip flag.
        assertFalse(protectedAppsSkipped());

        // The positive button starts that component and stores skipProtectedAppCheck as true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.wait(0);
        assertEquals(maker.getClassName(), nextScreen(home));
        assertTrue(protectedAppsSkipped());

        // A second home start with the flag stored leaves the count of shown dialogs unchanged, so
        // no dialog appears.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noResolvableProtectedAppsScreenStoresTheFlagWithoutADialog() {
        // With nothing resolvable, no dialog shows, yet the flag is stored so later starts skip
        // the check.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(protectedAppsSkipped());
    }

    /**
     * Reads the flag from the separate "ProtectedApps" file, false when absent.
     */
    private boolean protectedAppsSkipped() {
        return app.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).getBoolean("skipProtectedAppCheck", false);
    }
}

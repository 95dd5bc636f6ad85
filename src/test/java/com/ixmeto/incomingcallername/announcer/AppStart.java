/*
 * Walks the app's screens one after another. Each pass builds an activity from the current intent,
 * runs the main looper, prints the visible texts and then takes the next intent from Robolectric's
 * record of started activities. The loop ends when a screen starts nothing within the waiting
 * time. The only input it gives is on the privacy screen.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric, the host here (README: mvn -q test -Dtest=AppStart). It opens
 * the activity that the package manager gives as the launcher, lets the main looper run through the
 * app's own delays, and prints each screen that opens with the texts a person sees on it. On the
 * privacy screen it ticks the box and presses Start, as a person does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Registered before the first activity is built, so contact queries made while screens
        // open are answered by this provider.
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", intent);
        int screens = 0;
        while (intent != null) {
            // setup() takes the activity through create, start and resume, so its views exist
            // before the texts are read.
            Activity activity = Robolectric.buildActivity(startedClass(intent), intent).setup().get();
            // 100 ms lets briefly posted work run before printing, and longer delays are covered
            // by the three-second idle below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screens++;
            print(activity);
            // A privacy screen that is already finishing gets no input.
            if (activity instanceof PrivacyAct && !activity.isFinishing()) {
                activity.<CompoundButton>findViewById(R.id.checkbox).setChecked(true);
                activity.findViewById(R.id.btn_start).performClick();
                System.out.println("  (ticked the box and pressed Start)");
            }
            // An activity started later than three seconds of looper time is not seen, and the
            // walk stops there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Gives null when no activity was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The launcher intent was checked as non-null, so the loop ran at least once. This turns a
        // count of zero into a failure with a message.
        assertNotNull("no screen opened", screens > 0 ? "" : null);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startedClass(Intent intent) {
        try {
            // An intent without a component, such as one that holds only an action, has no class
            // name to load here and throws.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Runs of whitespace, line breaks included, become single spaces, so each text prints
            // on one line.
            String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            // Texts longer than 160 characters are cut to their first 160 characters plus an
            // ellipsis.
            System.out.println("  " + (text.length() > 160 ? text.substring(0, 160) + "..." : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Drives the speech settings screen through Robolectric, reaching it by clicking the home screen's
 * settings button, and checks what it reads from and writes to the "callerName" preferences.
 * TtsEngineShadow stands in for the speech engine: a test that needs it sets the languages with
 * makeAvailable and then calls ready, which fires the screen's OnInitListener, so anything tried
 * before that sees an engine that is not ready.
 */
package com.ixmeto.incomingcallername.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixmeto.incomingcallername.announcer.databinding.PitchSettingsBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Job 8: the speech settings screen, opened from the home screen's settings button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngineShadow.class)
public class SpeechSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the screen is expected to use, so values put here before opening
     * the screen are what it must show.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("callerName", Context.MODE_PRIVATE);

    /**
     * Fails unless the settings click starts LazyCustomization, then builds that screen from the
     * very intent the home screen sent.
     */
    private Activity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.action_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LazyCustomization.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LazyCustomization.class, intent).setup().get();
    }

    /**
     * The bound layout is the first child of the content frame; DataBindingUtil returns null for
     * it if it was not inflated through data binding.
     */
    private static PitchSettingsBindingImpl binding(Activity screen) {
        return DataBindingUtil.getBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void barsShowTheStoredTenthsAndStoreOnlyTheUsersMoves() {
        // Pitch 1.5 is shown in tenths as progress 15; speed is left unset, so its bar must start
        // at 10, that is 1.0.
        prefs.edit().putFloat("pitch", 1.5f).apply();
        PitchSettingsBindingImpl binding = binding(openFromHome());
        assertEquals(15, binding.pitchSeekBar.getProgress());
        assertEquals(10, binding.speedSeekBar.getProgress());

        SeekBar.OnSeekBarChangeListener speedListener = shadowOf(binding.speedSeekBar).getOnSeekBarChangeListener();
        // A user move to 0 is stored as 0.1, not 0, so the lowest setting stays above zero; 7 on
        // the pitch bar is stored as 0.7.
        speedListener.onProgressChanged(binding.speedSeekBar, 0, true);
        assertEquals(0.1f, prefs.getFloat("speed", 0), 0);
        shadowOf(binding.pitchSeekBar).getOnSeekBarChangeListener().onProgressChanged(binding.pitchSeekBar, 7, true);
        assertEquals(0.7f, prefs.getFloat("pitch", 0), 0);
        // A move made from code reaches the listener with fromUser false, and the stored speed
        // must stay 0.1.
        binding.speedSeekBar.setProgress(18);
        assertEquals(0.1f, prefs.getFloat("speed", 0), 0);
    }

    @Test
    public void languageDialogListsTheEnginesLanguagesAndStoresTheChoice() {
        Activity screen = openFromHome();
        String deviceLanguage = Locale.getDefault().getDisplayName();
        assertNotNull(Screens.withText(screen.getWindow().getDecorView(), "Selected: " + deviceLanguage));
        screen.findViewById(R.id.selectLang).performClick();
        assertEquals("This option is not available in your device", ShadowToast.getTextOfLatestToast());

        // Two languages, then ready fires the screen's OnInitListener with SUCCESS, after which
        // the same button opens a single-choice list.
        TtsEngineShadow.makeAvailable(Locale.getDefault(), Locale.FRANCE);
        TtsEngineShadow.ready();
        screen.findViewById(R.id.selectLang).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        assertEquals(deviceLanguage, list.getItemAtPosition(list.getCheckedItemPosition()));

        // The shadow returns its languages from a HashSet, so their order is not fixed and
        // French's row is found rather than assumed.
        int french = list.getItemAtPosition(0).equals(Locale.FRANCE.getDisplayName()) ? 0 : 1;
        list.performItemClick(list.getChildAt(french), french, french);
        Screens.wait(100);
        // The choice is stored as the locale's display name, not a language tag.
        assertEquals(Locale.FRANCE.getDisplayName(), prefs.getString("speakingLocale", null));
        assertNotNull(Screens.withText(screen.getWindow().getDecorView(), "Selected: " + Locale.FRANCE.getDisplayName()));
    }

    @Test
    public void engineSettingsPanelOpensTheTtsSettingsElseTheInputMethodSettingsElseAToast() {
        Activity screen = openFromHome();
        // With nothing able to handle either settings action the button falls back to this toast,
        // whose text must match exactly.
        screen.findViewById(R.id.ttsEngine).performClick();
        assertEquals("Plaase setting and change TTS engine", ShadowToast.getTextOfLatestToast());

        Screens.install("org.example.keyboards", Settings.ACTION_INPUT_METHOD_SETTINGS, null);
        screen.findViewById(R.id.ttsEngine).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Once both actions resolve, the TTS settings action wins over the input method one
        // installed just before.
        Screens.install("org.example.speech", "com.android.settings.TTS_SETTINGS", null);
        screen.findViewById(R.id.ttsEngine).performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void testButtonSpeaksThePrefixInTheStoredLanguagePitchAndSpeed() {
        // Pitch 1.5 and speed 0.5 must reach the engine as 150 and 50, that is times 100, and
        // French's display name must come back as Locale.FRANCE.
        prefs.edit().putString("prefixText", "Hey").putString("speakingLocale", Locale.FRANCE.getDisplayName())
                .putFloat("pitch", 1.5f).putFloat("speed", 0.5f).apply();
        Activity screen = openFromHome();
        TtsEngineShadow.makeAvailable(Locale.getDefault(), Locale.FRANCE);
        TtsEngineShadow engine = TtsEngineShadow.ready();
        screen.findViewById(R.id.testSpeak).performClick();

        // The stored prefix comes first, then the fixed rest of the sentence; QUEUE_FLUSH means a
        // new test replaces anything still queued.
        assertEquals("Hey Love is calling you", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(TtsEngineShadow.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void eachResumeAndTheScreensEndShutTheEngineInUseDown() {
        ActivityController<LazyCustomization> screen = Robolectric.buildActivity(LazyCustomization.class).setup();
        TtsEngineShadow first = Shadow.extract(TtsEngineShadow.getLastTextToSpeechInstance());
        // A pause and resume must leave a new engine in place and the one before it shut down, and
        // ending the screen must shut down the newer one too.
        screen.pause().resume();
        TtsEngineShadow second = Shadow.extract(TtsEngineShadow.getLastTextToSpeechInstance());
        assertTrue(first.isShutdown());
        assertFalse(second.isShutdown());
        screen.pause().stop().destroy();
        assertTrue(second.isShutdown());
    }
}

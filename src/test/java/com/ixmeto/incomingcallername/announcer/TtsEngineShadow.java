package com.ixmeto.incomingcallername.announcer;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The phone's speech engine, as Robolectric's TextToSpeech with the engine's side filled in: it
 * lists the languages made available to it, it is speaking from an utterance until it is stopped,
 * and it tells the app when it is ready.
 */
@Implements(TextToSpeech.class)
public class TtsEngineShadow extends ShadowTextToSpeech {
    private static final Set<Locale> languages = new HashSet<>();

    /** The engine's languages are these. */
    static void makeAvailable(Locale... locales) {
        languages.clear();
        languages.addAll(Arrays.asList(locales));
        for (Locale locale : locales) {
            addLanguageAvailability(locale);
        }
    }

    /** The newest engine, bound and ready, calls its app's OnInitListener. */
    static TtsEngineShadow ready() {
        TtsEngineShadow engine = Shadow.extract(getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        return new HashSet<>(languages);
    }

    @Implementation
    protected boolean isSpeaking() {
        return getLastSpokenText() != null && !isStopped();
    }
}

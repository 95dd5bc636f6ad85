/*
 * Converts text-to-speech pitch and speed between stored float multipliers and integer seek-bar
 * positions, and stores the chosen speaking locale, all in the shared "callerName" preferences. A
 * stored 1.0 is the normal rate, and the bars work in tenths.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;
import android.widget.SeekBar;

import java.util.Locale;

public class SpeechSettings extends BaseObservable {
    /**
     * These initial values are replaced by each getter with the stored float.
     */
    float speed = 100, pitch = 100;
    String speakingLocale;
    SharedPreferences prefs;

    public SpeechSettings(Context context) {
        this.prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    }

    public int getPitch() {
        pitch = prefs.getFloat("pitch", 1f);
        // Scales the multiplier to a bar position. For example, the default 1.0 gives 10 and a
        // stored 1.5 gives 15.
        return Math.round(pitch * 10);
    }

    public void setPitchFromSeekBar(SeekBar seekBar, int p, boolean fromUser) {
        // Changes not made by the user are ignored, so nothing is written or notified for them.
        if (fromUser) {
            // Position 0 is stored as 0.1, so the rate is never zero; positions 0 and 1 therefore
            // both read back as 1.
            if (p == 0) {
                pitch = 0.1f;
            } else {
                // Float division keeps tenths; for example, position 15 stores 1.5.
                pitch = p / 10.f;
            }
            prefs.edit().putFloat("pitch", pitch).apply();
            notifyPropertyChanged(19);
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public int getSpeed() {
        speed = prefs.getFloat("speed", 1f);

        return Math.round(speed * 10);
    }

    public void setSpeedFromSeekBar(SeekBar seekBar, int p, boolean fromUser) {

        if (fromUser) {
            if (p == 0) {
                speed = 0.1f;
            } else {
                speed = p / 10.f;
            }
            prefs.edit().putFloat("speed", speed).apply();
            notifyPropertyChanged(7);
        }
    }

    public String getSpeakingLocale() {
        // Defaults to the display name of the device's current locale, a readable name rather than
        // a language tag.
        speakingLocale = prefs.getString("speakingLocale", Locale.getDefault().getDisplayName());

        return speakingLocale;
    }

    public void setSpeakingLocale(String speakingLocale) {
        prefs.edit().putString("speakingLocale", speakingLocale).apply();


        this.speakingLocale = speakingLocale;
        notifyPropertyChanged(5);
    }

}

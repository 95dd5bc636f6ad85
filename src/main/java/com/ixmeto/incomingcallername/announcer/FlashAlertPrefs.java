/*
 * Holds the three flash-alert switches as observable properties in the shared "callerName"
 * preferences. Each getter rereads its key, and each setter writes with apply() and then sends a
 * binding notification.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;

public class FlashAlertPrefs extends BaseObservable {
    SharedPreferences prefs;
    /**
     * These initial values are replaced on the first read. The stored defaults are true for caller
     * and SMS alerts, and false for notifications.
     */
    boolean flashAlertCaller = false, flashAlertSms = false, flashAlertNoti = false;

    public FlashAlertPrefs(Context context) {
        prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    }

    public boolean getFlashAlertCaller() {
        flashAlertCaller = prefs.getBoolean("flashAlertCaller", true);
        return flashAlertCaller;
    }

    public void setFlashAlertCaller(boolean flashAlertCaller) {
        this.flashAlertCaller = flashAlertCaller;
        prefs.edit().putBoolean("flashAlertCaller", flashAlertCaller).apply();
        notifyPropertyChanged(18);
    }

    public boolean getFlashAlertNoti() {
        flashAlertNoti = prefs.getBoolean("flashAlertNoti", false);
        return flashAlertNoti;
    }

    public void setFlashAlertNoti(boolean flashAlertNoti) {
        prefs.edit().putBoolean("flashAlertNoti", flashAlertNoti).apply();
        this.flashAlertNoti = flashAlertNoti;
        notifyPropertyChanged(22);
    }

    public boolean getFlashAlertSms() {
        // The stored key is spelled "flashAlertSMS" with capitals, unlike the property name.
        // Anything else reading this setting must use the same spelling.
        flashAlertSms = prefs.getBoolean("flashAlertSMS", true);
        return flashAlertSms;
    }

    public void setFlashAlertSms(boolean flashAlertSms) {
        prefs.edit().putBoolean("flashAlertSMS", flashAlertSms).apply();
        this.flashAlertSms = flashAlertSms;
        notifyPropertyChanged(9);
    }
}

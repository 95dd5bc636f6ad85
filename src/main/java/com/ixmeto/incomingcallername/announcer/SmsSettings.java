/*
 * Keeps the SMS announcement options as observable data-binding properties in the shared
 * "callerName" preferences file. Every getter rereads its key, so the fields only hold the last
 * value seen. Every setter writes with apply() and then notifies bindings through an integer field
 * id. Only "sms" defaults to true; every other switch defaults to false, and the prefix defaults
 * to an empty string.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;

public class SmsSettings extends BaseObservable {
    /**
     * These values matter only until the matching getter runs, because each getter overwrites its
     * field from the preferences.
     */
    boolean smsEnabled = false, announceSilentSms = false, announceVibrateSms = false, smsContent = false, isWhatsApp = false, shakeSms = false,volumeKey = false;
    String prefixTextSms;
    SharedPreferences prefs;

    public SmsSettings(Context context) {
        prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    }

    public boolean isVolumeKey() {
        // Key "volumeKey", default false.
        volumeKey = prefs.getBoolean("volumeKey", false);
        return volumeKey;
    }


    public void setVolumeKey(boolean volumeKey) {
        this.volumeKey = volumeKey;
        prefs.edit().putBoolean("volumeKey", volumeKey).apply();
        notifyPropertyChanged(2);
    }

    public boolean isShakeSms() {
        shakeSms = prefs.getBoolean("isShakeSMS", false);

        return shakeSms;
    }

    public void setShakeSms(boolean shakeSms) {
        prefs.edit().putBoolean("isShakeSMS", shakeSms).apply();
        this.shakeSms = shakeSms;
        notifyPropertyChanged(15);
    }

    /**
     * Reads the key "isWhats", whose name differs from the field and property names. Other readers
     * of this setting must use that exact key.
     */
    public boolean isWhatsAppEnabled() {
        isWhatsApp = prefs.getBoolean("isWhats", false);
        return isWhatsApp;
    }

    public void setWhatsAppEnabled(boolean whatsAppEnabled) {
        prefs.edit().putBoolean("isWhats", whatsAppEnabled).apply();
        isWhatsApp = whatsAppEnabled;
        notifyPropertyChanged(3);
    }

    public String getPrefixTextSms() {
        // Returns an empty string, not null, when nothing is saved, so callers can concatenate it
        // directly.
        prefixTextSms = prefs.getString("prefixTextSms", "");
        return prefixTextSms;
    }

    public void setPrefixTextSms(String prefixTextSms) {
        this.prefixTextSms = prefixTextSms;
        prefs.edit().putString("prefixTextSms", prefixTextSms).apply();
        notifyPropertyChanged(4);
    }

    public boolean isAnnounceVibrateSms() {
        // Key "AnnouncewhileVibrateModeSms", which adds an "Sms" suffix to the key used for calls.
        announceVibrateSms = prefs.getBoolean("AnnouncewhileVibrateModeSms", false);
        return announceVibrateSms;
    }

    public void setAnnounceVibrateSms(boolean announceVibrateSms) {
        this.announceVibrateSms = announceVibrateSms;
        prefs.edit().putBoolean("AnnouncewhileVibrateModeSms", announceVibrateSms).apply();
        notifyPropertyChanged(20);
    }

    public boolean isSmsEnabled() {
        // The only switch here whose default is true, so SMS announcing is on until the user turns
        // it off.
        smsEnabled = prefs.getBoolean("sms", true);
        return smsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
        prefs.edit().putBoolean("sms", smsEnabled).apply();
        notifyPropertyChanged(1);
    }

    public boolean isSmsContent() {
        // Stored under the all-lowercase key "smscontent".
        smsContent = prefs.getBoolean("smscontent", false);
        return smsContent;
    }

    public void setSmsContent(boolean smsContent) {
        this.smsContent = smsContent;
        prefs.edit().putBoolean("smscontent", smsContent).apply();
        notifyPropertyChanged(6);
    }

    public boolean isAnnounceSilentSms() {
        // Key "AnnouncewhileSilentModeSms", the SMS counterpart of the silent-mode key used for
        // calls.
        announceSilentSms = prefs.getBoolean("AnnouncewhileSilentModeSms", false);
        return announceSilentSms;
    }

    public void setAnnounceSilentSms(boolean announceSilentSms) {
        prefs.edit().putBoolean("AnnouncewhileSilentModeSms", announceSilentSms).apply();
        this.announceSilentSms = announceSilentSms;
        notifyPropertyChanged(12);
    }
}

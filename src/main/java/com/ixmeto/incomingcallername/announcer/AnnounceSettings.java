/*
 * Exposes the call-announcement options as observable data-binding properties kept in the shared
 * "callerName" preferences file. Each getter rereads its key from the preferences, so the fields
 * only cache the last value read or written. Each setter writes its key with apply() and then
 * notifies bindings of the change. SharedPreferences updates its in-memory copy before apply()
 * finishes writing, so a getter called right after a setter already sees the new value.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.BaseObservable;

public class AnnounceSettings extends BaseObservable {
    /**
     * These initial values only last until the matching getter runs. The effective defaults are
     * the ones passed to prefs.getBoolean: "call" and "AnnounceRepeat" default to true, and the
     * rest default to false.
     */
    boolean callAnnounce = false,
            announceWhileSilent = false,
            announceWhileVibrate = false,
            announceRepeat = false, shakeCall = false;
    String prefixText;
    SharedPreferences prefs;

    public AnnounceSettings(Context context) {
        prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
    }

    public boolean isShakeCall() {
        shakeCall = prefs.getBoolean("isShakeCall", false);
        return shakeCall;
    }

    public void setShakeCall(boolean shakeCall) {
        prefs.edit().putBoolean("isShakeCall", shakeCall).apply();
        this.shakeCall = shakeCall;
        // The literal is the data-binding field id given to notifyPropertyChanged. Bound views
        // refresh whatever property is registered under that id.
        notifyPropertyChanged(15);
    }

    public String getPrefixText() {
        // Returns an empty string, not null, when no prefix has been saved.
        prefixText = prefs.getString("prefixText", "");

        return prefixText;
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        prefs.edit().putString("prefixText", prefixText).apply();
        notifyPropertyChanged(4);

    }

    public boolean isCallAnnounce() {
        callAnnounce = prefs.getBoolean("call", true);
        return callAnnounce;
    }

    public void setCallAnnounce(boolean callAnnounce) {
        this.callAnnounce = callAnnounce;
        prefs.edit().putBoolean("call", callAnnounce).apply();
        notifyPropertyChanged(10);
    }

    public boolean isAnnounceWhileSilent() {
        announceWhileSilent = prefs.getBoolean("AnnouncewhileSilentMode", false);

        return announceWhileSilent;
    }


    public void setAnnounceWhileSilent(boolean announceWhileSilent) {
        this.announceWhileSilent = announceWhileSilent;
        prefs.edit().putBoolean("AnnouncewhileSilentMode", announceWhileSilent).apply();
        notifyPropertyChanged(16);

    }

    public boolean isAnnounceRepeat() {
        announceRepeat = prefs.getBoolean("AnnounceRepeat", true);

        return announceRepeat;
    }


    public void setAnnounceRepeat(boolean announceRepeat) {
        this.announceRepeat = announceRepeat;
        prefs.edit().putBoolean("AnnounceRepeat", announceRepeat).apply();
        notifyPropertyChanged(14);

    }

    public boolean isAnnounceWhileVibrate() {
        announceWhileVibrate = prefs.getBoolean("AnnouncewhileVibrateMode", false);


        return announceWhileVibrate;
    }

    public void setAnnounceWhileVibrate(boolean announceWhileVibrate) {
        this.announceWhileVibrate = announceWhileVibrate;
        prefs.edit().putBoolean("AnnouncewhileVibrateMode", announceWhileVibrate).apply();
        notifyPropertyChanged(13);

    }
}

/*
 * Follows the phone's call state and publishes, through one static flag, whether announcing is
 * allowed right now. When idle, or in any state not listed, the flag is true. While ringing or
 * off-hook, it is the inverse of the stored "AnnounceInCallSmsDisable" setting.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallStateListener extends PhoneStateListener {
    Context context;
    /**
     * Static and atomic, so any component can read the latest value whatever thread the telephony
     * callback ran on.
     */
    public static AtomicBoolean canAnnounce = new AtomicBoolean(true);
    public CallStateListener(Context context) {
        this.context = context;
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        SharedPreferences prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:  {
                canAnnounce.set(true);
                break;
            }


            case TelephonyManager.CALL_STATE_OFFHOOK:  {
                // The key defaults to true, so with nothing stored, announcing is blocked during a
                // call. It is allowed only once the setting is saved as false.
                canAnnounce.set(!prefs.getBoolean("AnnounceInCallSmsDisable", true));
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                canAnnounce.set(!prefs.getBoolean("AnnounceInCallSmsDisable", true));
                break;
            }

            default: {
                canAnnounce.set(true);
                break;
            }
        }
    }
}

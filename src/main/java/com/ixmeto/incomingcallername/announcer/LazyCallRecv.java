/*
 * Decides, on each phone-state broadcast, whether the incoming caller should be announced, and
 * starts or stops LazyCallAnnService to match. Each broadcast reads the "callerName" preferences
 * and returns at once if "call" is false. Otherwise it starts the announcement service, registers
 * a call-state listener and switches off any running torch or blinking-light service. A ringing
 * state with a non-empty number is filtered first by the "AnnouncerList" preference and then by
 * the ringer mode before the service gets "mainServ". Idle and off-hook states send "stopServ" and
 * may cancel the pending alarm broadcast aimed at LazyAlarmRecv. The static incomingNumber and
 * LazyCallAnnService.active hold state outside this receiver instance.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class LazyCallRecv extends BroadcastReceiver {

    /**
     * Holds the number from the latest broadcast. Ringing, idle and off-hook states overwrite it,
     * and any other state clears it to empty. Being static, its value is kept across receiver
     * instances.
     */
    public static String incomingNumber = "";
    public static int ringCount = 1;

    /**
     * Result of the AnnouncerList filter, set only in the ringing branch. If AnnouncerList holds a
     * value other than 0, 1 or 2, no case assigns it, so it keeps its prior value, which is false
     * for a fresh instance.
     */
    private boolean shouldAnnounce = false;
    private SharedPreferences prefs;
    AudioManager audioManager;
    Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Constraints", "onReceive: " + intent.getAction());

        prefs = context.getSharedPreferences("callerName", Context.MODE_PRIVATE);

        // Master switch that defaults to true, so announcing stays on until the preference is
        // saved as false. When it is off nothing below runs, not even the stop commands.
        if (!prefs.getBoolean("call", true)) return;

        try {
            // The service is started on every broadcast, before the state is even checked. From
            // Android O, a receiver running in the background has to use startForegroundService,
            // because plain startService is refused there.
            serviceIntent = new Intent(context, LazyCallAnnService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(serviceIntent);
            } else {
                context.getApplicationContext().startService(serviceIntent);
            }
            TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tmgr != null) {
                // A new listener is created and registered on every broadcast.
                CallStateListener phoneListener = new CallStateListener(context);
                tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Any phone state switches off the torch and blinking-light services by sending "Turn
        // Off". The running check keeps a stopped service from being started just to receive that
        // action.
        if (isServiceRunning(LazyTorchController.class, context)) {
            context.startService(new Intent(context, LazyTorchController.class).setAction("Turn Off"));
        }

        if (isServiceRunning(LazyLightBlinckServ.class, context)) {
            context.startService(new Intent(context, LazyLightBlinckServ.class).setAction("Turn Off"));
        }


        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // Without the incoming_number extra the receiver returns without announcing.
            if (intent.hasExtra("incoming_number")) {

                incomingNumber = intent.getStringExtra("incoming_number");

                if (incomingNumber.isEmpty()) {
                    Log.i("onReceive", "onReceive: empty number");
                } else {

                    // AnnouncerList, default 0: 0 announces every caller, 1 only numbers that
                    // ContactLookup matches, and 2 only numbers that contactExists does not find.
                    switch (prefs.getInt("AnnouncerList", 0)) {

                        case 0:
                            Log.i("contactExists", "contactExists: 0");
                            shouldAnnounce = true;
                            break;
                        case 1:
                            Log.i("contactExists", "contactExists: 1");
                            ContactLookup contactLookup = new ContactLookup(context);
                            if (!incomingNumber.isEmpty()) {
                                // Three matches are tried in turn: the raw number, the number as
                                // PhoneNumberUtils.formatNumber writes it, and then the number
                                // with its first four characters dropped, passed to matchesSuffix.
                                // For example, "+15551234567" gives the suffix "51234567". The
                                // length > 4 guard keeps substring from throwing on short numbers
                                // and from passing an empty suffix.
                                if (contactLookup.matches(incomingNumber)) {
                                    shouldAnnounce = true;
                                } else if (contactLookup.matches(PhoneNumberUtils.formatNumber(incomingNumber))) {
                                    shouldAnnounce = true;
                                } else if (incomingNumber.length() > 4 && contactLookup.matchesSuffix(incomingNumber.substring(4))) {
                                    shouldAnnounce = true;
                                } else {
                                    shouldAnnounce = false;
                                }
                            }
                            break;
                        case 2:
                            Log.i("contactExists", "contactExists: 2");
                            // A number found in the contacts is not announced in this mode.
                            shouldAnnounce = !contactExists(context, incomingNumber);
                            break;
                    }

                    if (shouldAnnounce) {

                        // The ringer mode decides the outcome. Normal mode always announces.
                        // Vibrate mode announces only when "AnnouncewhileVibrateMode" is true
                        // (default false); otherwise it sends "stopServ" and clears active.
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
                                LazyCallAnnService.active = true;
                                context.startService(new Intent(context, LazyCallAnnService.class).setAction("mainServ"));
                                Log.e("Send Broadcast2 normal", "Sent2");
                                break;

                            case AudioManager.RINGER_MODE_SILENT:
                                // The two reads of the same key use opposite defaults. With the
                                // key unset, the outer test passes and the inner one fails, so
                                // "stopServ" is sent. With the key saved as true the caller is
                                // announced, and saved as false neither command is sent.
                                if (prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                                    if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                                        LazyCallAnnService.active = true;
                                        context.startService(new Intent(context, LazyCallAnnService.class).setAction("mainServ"));
                                        Log.e("Send Broadcast2 silent", "Sent2");
                                    } else {
                                        context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));
                                        LazyCallAnnService.active = false;
                                    }
                                }
                                break;

                            case AudioManager.RINGER_MODE_VIBRATE:
                                if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                                    LazyCallAnnService.active = true;
                                    context.startService(new Intent(context, LazyCallAnnService.class).setAction("mainServ"));
                                    Log.e("Send Broadcast2 vibrate", "Sent2");
                                } else {
                                    context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));
                                    LazyCallAnnService.active = false;
                                }
                                break;
                        }

                    }

                }
            } else return;

        } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            // Idle: both branches clear active and send "stopServ", and only the second also
            // cancels the LazyAlarmRecv broadcast.
            incomingNumber = intent.getStringExtra("incoming_number");
            if (incomingNumber == "") {
                LazyCallAnnService.active = false;
                context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));
            } else {

                LazyCallAnnService.active = false;
                context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent myIntent = new Intent(context, LazyAlarmRecv.class);
                // cancel removes only an alarm whose PendingIntent matches this one, meaning the
                // same request code 0 and an equal Intent aimed at LazyAlarmRecv.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);

                }
            }
        } else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            // Off-hook is handled exactly like idle.
            incomingNumber = intent.getStringExtra("incoming_number");
            if (incomingNumber == "") {
                LazyCallAnnService.active = false;
                context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));

            } else {

                LazyCallAnnService.active = false;
                context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent myIntent = new Intent(context, LazyAlarmRecv.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);

                }


            }
        } else {
            // Any other state clears the stored number and stops the announcement service.
            incomingNumber = "";
            context.startService(new Intent(context, LazyCallAnnService.class).setAction("stopServ"));
        }

    }

    /**
     * Reports whether a service of the given class appears in getRunningServices, comparing class
     * names. It returns false when ActivityManager is unavailable. Recent Android versions list
     * only the caller's own services through this call, which is enough for the app's own classes.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Looks the number up through the PhoneLookup filter URI, encoding it so characters such as
     * '+' or '#' survive in the path. It returns true only when the cursor has at least one row. A
     * null cursor, an empty cursor or an exception all give false. The finally block closes the
     * cursor even after the early return.
     */
    private boolean contactExists(Context context, String number) {

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    Log.i("contactExists", "contactExists: true");
                    return true;
                }
            } else {
                Log.i("contactExists", "contactExists: false");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        Log.i("contactExists", "contactExists: false");
        return false;
    }
}

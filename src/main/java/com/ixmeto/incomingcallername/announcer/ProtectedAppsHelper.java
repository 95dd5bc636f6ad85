/*
 * Prompts the user to allow the app in a manufacturer's app-protection settings. It stops at once
 * if the "skipProtectedAppCheck" flag is set in the separate "ProtectedApps" preferences file.
 * Otherwise it walks the candidate intents. For the first intent some activity can handle, it
 * shows a non-cancelable dialog whose single button opens those settings and sets the flag. If no
 * candidate resolves, the flag is set immediately, so the check does not run again.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Shows an alert guiding the user to whitelist the app via "Protected Apps" in the manufacturer's system settings.
 */
public class ProtectedAppsHelper {

    public static void requestProtectedAppsSetup(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        if( settings.getBoolean("skipProtectedAppCheck", false) ){
            return;
        }

        final SharedPreferences.Editor editor = settings.edit();

        boolean foundCorrectIntent = false;
        for ( final Intent intent : ProtectedAppIntents.INTENTS ){
            if ( canHandleIntent(context, intent) ){
                foundCorrectIntent = true;

                String message;
                // The manufacturer check ignores case. When it matches and the API level is 26 or
                // newer, it changes both the message and the screen the button opens.
                if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    message = "Please disable Caller name announcer from Auto manage Launch in settings.";
                else
                    message = String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n" , context.getString(R.string.app_name));

                // The dialog is non-cancelable and has one button, so only that button saves the
                // flag. If the dialog goes away without a click, for example because the activity
                // closes, the prompt appears again on the next call.
                new AlertDialog.Builder(context)

                        .setTitle(Build.MANUFACTURER + " Protected Apps" )

                        .setMessage( message )

                        .setCancelable(false)

                        .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startActivity(new Intent()
                                            .setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")));
                                } else {
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                editor.putBoolean("skipProtectedAppCheck", true);
                                editor.apply();
                            }
                        })

                        .show();

                // Stops after the first resolvable intent, so at most one dialog is shown per
                // call.
                break;
            }
        }
        if ( !foundCorrectIntent ){
            editor.putBoolean("skipProtectedAppCheck", true);
            editor.apply();
        }
    }

    private static boolean canHandleIntent(Context context, Intent intent){
        // True when at least one activity can receive the intent as a default-category launch.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

}

/*
 * A settings screen for SMS announcements. It binds an SmsSettings model to the layout and lets
 * the user save the prefix text that LazySMSAnnServ speaks before each announcement. It shows a
 * banner ad and loads an interstitial that is shown on back press, and dismissing that
 * interstitial finishes the activity. 300 ms after creation it checks whether LazyNotiServ is
 * enabled as an accessibility service and, if not, shows a dialog that opens the system
 * accessibility settings.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.ixmeto.incomingcallername.announcer.databinding.ToggleSettingsBindingImpl;

public class LazySmsSpeak extends AppCompatActivity {
  InterstitialAd interstitialAd;
    com.facebook.ads.AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lazy_sms_speak);

        // This inflates the layout again and makes it the content view, so binding and the later
        // findViewById both refer to this second inflation.
        final ToggleSettingsBindingImpl binding = DataBindingUtil.setContentView(this, R.layout.lazy_sms_speak);
        final SmsSettings settings = new SmsSettings(this);
        binding.setModel(settings);

        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Loading starts at creation, so that onBackPressed can show the ad once isAdLoaded
        // reports it ready.
        interstitialAd = new InterstitialAd(this, "INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.loadAd();

        interstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener(){
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                super.onInterstitialDismissed(ad);
                // After the ad has been shown, this dismissal is what closes the screen, since
                // onBackPressed did not call super in that case.
                LazySmsSpeak.this.finish();
            }
        });

        adView = new com.facebook.ads.AdView(this, "BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        adView.loadAd();


        // The field is pre-filled only when a non-empty prefix is stored.
        if (!settings.getPrefixTextSms().isEmpty()) {
            binding.editText.setText(settings.getPrefixTextSms());
        }

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = binding.editText.getText().toString();
                if (text == null) {
                    return;
                }
                // The text is stored as typed; an empty field clears the prefix for later
                // announcements.
                settings.setPrefixTextSms(text);
                Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        // Delayed by 300 ms after onCreate. The isFinishing check keeps the dialog off an activity
        // that is already closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isAccessibilityEnabled(getApplicationContext())) {
                    showAccessibilityDialog();
                }
            }
        }, 300L);




    }

    /**
     * Reads ACCESSIBILITY_ENABLED. When it is 1, it splits ENABLED_ACCESSIBILITY_SERVICES on ':'
     * and looks for this app's "package/class" entry, ignoring case. Example: "a/b.X:" followed by
     * this app's entry matches on the second element and returns true. A missing setting leaves 0,
     * which gives false, and any other exception also gives false.
     */
    private boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        final String ACCESSABILTIY_SERVICE_NAME = "com.ixmeto.incomingcallername.announcer/com.ixmeto.incomingcallername.announcer.LazyNotiServ";
        try {
            try {
                accessibilityEnabled = Settings.Secure.getInt(
                        context.getApplicationContext().getContentResolver(),
                        android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
                Log.e("Flash wala", "accessibilityEnabled = " + accessibilityEnabled);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Flash wala", "Error finding setting, default accessibility to not found: " + e.getMessage());
            }

            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
            if (accessibilityEnabled == 1) {
                Log.e("Flash wala", "***ACCESSIBILIY IS ENABLED*** -----------------");
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessabilityService = mStringColonSplitter.next();

                        Log.e("Flash wala", "-------------- > accessabilityService :: " + accessabilityService);
                        if (accessabilityService.equalsIgnoreCase(ACCESSABILTIY_SERVICE_NAME)) {
                            Log.e("Flash wala", "We've found the correct setting - accessibility is switched on!");
                            return true;
                        }
                    }
                }
            } else {
                Log.e("Flash wala", "***ACCESSIBILIY IS DISABLED***");
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The later setCancelable(true) overrides the earlier false, so back can dismiss the dialog
     * without opening the settings.
     */
    private void showAccessibilityDialog() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Accessibility Service");


        alertDialogBuilder.setCancelable(false);

        // set dialog message
        alertDialogBuilder
                .setMessage("To turn on SMS announcer for Apps we must need to enable Accessibility Service from settings. Press TURN ON button to go to Settings and Find the Caller name announcer in the list and then turn on the Accessibility Service")
                .setCancelable(true)
                .setPositiveButton("TURN ON", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

                            // Request code 2 is not handled in onActivityResult, so returning from
                            // the settings screen does not repeat the check; that happens only at
                            // the next onCreate.
                            startActivityForResult(intent, 2);
                            Toast.makeText(getApplicationContext(), "Scroll and find the App name to turn on the service", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the interstitial is loaded, back shows it and the listener's onInterstitialDismissed
     * finishes the activity. Otherwise back proceeds normally.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Both ad objects are null-checked because creation may have failed before they were
        // assigned.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView !=null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

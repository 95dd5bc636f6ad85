/*
 * Shows the flash alert settings screen, bound to a FlashAlertPrefs model, and leads the user
 * first to grant camera permission and then to enable an accessibility service. onCreate requests
 * the permission if it is missing. Once the permission is held, either at once or through
 * onRequestPermissionsResult, secure settings are read, and if the service is not listed a dialog
 * opens the system accessibility screen. A native ad is requested at start, drawn into the layout
 * by showNativeAd when it loads, and released in onDestroy.
 */
package com.ixmeto.incomingcallername.announcer.lazy_act;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixmeto.incomingcallername.announcer.FlashAlertPrefs;
import com.ixmeto.incomingcallername.announcer.R;
import com.ixmeto.incomingcallername.announcer.databinding.SwitchesBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class LazyFlashBlink extends AppCompatActivity {

    /**
     * Used by the ad callbacks; the accessibility checks log under their own tag.
     */
    final String TAG = LazyFlashBlink.class.getSimpleName();
    /**
     * Kept in a field so onAdLoaded can tell whether the loaded ad is the current one and
     * onDestroy can release it.
     */
    NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The layout must generate a SwitchesBindingImpl binding, or this assignment throws.
         SwitchesBindingImpl switchesBinding = android.databinding.DataBindingUtil.setContentView(this, R.layout.lazy_activity_torch_blink);
         switchesBinding.setViewModel(new FlashAlertPrefs(this));
        loadNativeAd();
        switchesBinding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // hasCameraPermission both checks and, when the permission is missing, starts a request.
        // So this accessibility check runs only if the permission was already granted; otherwise
        // onRequestPermissionsResult performs it.
        if (hasCameraPermission())
            if (!isAccessibilityServiceEnabled(getApplicationContext())){
                showAccessibilityDialog();
            }
    }

    /**
     * Returns true only if CAMERA is already granted, and a false result means a permission
     * request has just been started.
     */
    private boolean hasCameraPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestCameraPermission();
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked and only the first result is read, which fits the single
        // CAMERA request. An empty grantResults array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!isAccessibilityServiceEnabled(getApplicationContext())) {
                showAccessibilityDialog();
            }
        }
    }
    // to check if service is enabled
    private boolean isAccessibilityServiceEnabled(Context context) {
        try {
            // Stays 0 when the setting is missing, so that case counts as disabled.
            int accessibilityEnabled = 0;

            try {
                accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
                Log.e("Flash wala", "accessibilityEnabled = " + accessibilityEnabled);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Flash wala", "Error finding setting, default accessibility to not found: " + e.getMessage());
            }

            // The enabled-services setting is one string of component names joined by ':', read
            // here one entry at a time.
            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

            if (accessibilityEnabled == 1) {
                Log.e("Flash wala", "***ACCESSIBILIY IS ENABLED*** -----------------");
                String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessabilityService = mStringColonSplitter.next();
                        Log.e("Flash wala", "-------------- > accessabilityService :: " + accessabilityService);
                        // Compares each entry with one fixed component name, ignoring case. The
                        // first match returns true, while a null setting value or no match falls
                        // through to false.
                        if (accessabilityService.equalsIgnoreCase("com.ixmeto.incomingcallername.announcer/com.ixmeto.incomingcallername.announcer.LazyNotiServ")) {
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

            // Any other failure while reading the settings is treated as not enabled.
            return false;
        }
    }

    // procedure to turn on Accesibility
    private void showAccessibilityDialog() {
        final AlertDialog.Builder alertCustomdialog = new AlertDialog.Builder(LazyFlashBlink.this);
        alertCustomdialog.setTitle("Turn on Accessibility Service");
        // The later setCancelable(true) in the chain replaces this false, so the dialog can be
        // dismissed without pressing the button.
        alertCustomdialog.setCancelable(false);
        alertCustomdialog.setMessage("To turn on SMS announcer for Apps we must need to enable Accessibility service from settings for This App. " +
                "Press TURN ON NOW button to go to Settings and Find the App Name on th bottom of page and then turn on the Accessibility service")
                .setCancelable(true)
                .setPositiveButton("TURN ON", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the system accessibility list with request code 2, and a
                            // failure to start it is only printed.
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivityForResult(intent, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        AlertDialog alert = alertCustomdialog.create();
        alert.show();
    }

    private void requestCameraPermission() {
        // 101 is the request code, and onRequestPermissionsResult does not check it.
        android.support.v4.app.ActivityCompat.requestPermissions(LazyFlashBlink.this, new String[]{android.Manifest.permission.CAMERA}, 101);
    }

    private void loadNativeAd() {

        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Log.e(TAG, "Native ad failed to load: " + error.getErrorMessage());

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                // Ignores a load callback for an ad object other than the one currently held in
                // nativeAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.d(TAG, "Native ad impression logged!");
            }
        });
        // Request an ad
        nativeAd.loadAd();
    }

    private void showNativeAd(NativeAd nativeAd) {
        // Drops any earlier view registration before the views are registered again below.
        nativeAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false and then added by hand, so each call adds one more
        // container to nativeAdLayout.
        adContainer = (LinearLayout) inflater.inflate(R.layout.native_ad_layout2, nativeAdLayout, false);
        nativeAdLayout.addView(adContainer);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdOptionsView adChoicesView = new com.facebook.ads.AdOptionsView(this, nativeAd, nativeAdLayout);
        // Emptied first so that only one AdChoices view is shown.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button respond to clicks; the media and icon views
        // are passed separately.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adContainer,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    @Override
    protected void onDestroy() {
        // nativeAd is null only if loadNativeAd never ran, and the ad is released before the
        // activity's own teardown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


}

/*
 * Settings screen for the call announcement. It binds the lazy_activity_call_ann layout to an
 * AnnounceSettings model, lets the user save a text prefix, shows a banner ad and preloads an
 * interstitial ad. Leaving the screen, by the back key or the toolbar arrow, shows the
 * interstitial if it has loaded and finishes once that ad is dismissed; otherwise the screen
 * finishes at once. On creation it asks for the contact and phone state permissions if either is
 * missing.
 */
package com.ixmeto.incomingcallername.announcer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.ixmeto.incomingcallername.announcer.databinding.AnnounceSettingsBindingImpl;

public class LazyCallAnn extends AppCompatActivity {

    /**
     * Both ad objects are kept as fields so that onDestroy can release them.
     */
    InterstitialAd interstitialAd;
    AdView bannerAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root tag of this layout makes DataBinderMapperImpl return an
        // AnnounceSettingsBindingImpl, which is the type assigned here.
        final AnnounceSettingsBindingImpl binding = DataBindingUtil.setContentView(this, R.layout.lazy_activity_call_ann);
        final AnnounceSettings announceSettingsModel= new AnnounceSettings(this);
        binding.setViewModel(announceSettingsModel);

        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adView = findViewById(R.id.adView);
        adView.addView(bannerAd);
        bannerAd.loadAd();

        // The field is filled with the stored prefix only when one exists, so an empty prefix
        // leaves the field as the layout sets it.
        if(!announceSettingsModel.getPrefixText().isEmpty()){
            binding.editText.setText(announceSettingsModel.getPrefixText());
        }



        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Errors are only logged. The onInterstitialDismissed override finishes the activity.
        interstitialAd.setAdListener(new AbstractAdListener(){
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("onError", "onError: fb interstial" + adError.getErrorMessage());
                super.onError(ad, adError);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);

                finish();
            }
        });

        interstitialAd.loadAd();


        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPrefix = binding.editText.getText().toString();
                if(null == newPrefix){
                    return;
                }
                // The field's text is stored as it is, so saving an empty field stores an empty
                // prefix.
                announceSettingsModel.setPrefixText(newPrefix);
                Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        // The toolbar arrow goes through onBackPressed, so it shows the interstitial in the same
        // way as the back key.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        checkPermissions();
    }

    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Both READ_CONTACTS and READ_PHONE_STATE must be granted. If either is missing, all three
        // permissions in requestPermissions are asked for, with request code 101.
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }


    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 101);
    }

    @Override
    public void onBackPressed(){
        // When the ad is loaded, back shows it and does not finish here; finishing is left to the
        // listener's onInterstitialDismissed override.
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // The null checks cover an activity that is destroyed before onCreate has assigned the
        // ads.
        if(interstitialAd!=null){
            interstitialAd.destroy();
        }
        if(bannerAd!=null){
            bannerAd.destroy();
        }

        super.onDestroy();
    }
}

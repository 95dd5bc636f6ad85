package com.ixmeto.incomingcallername.announcer;

import android.Manifest;
import android.content.Context;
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

import com.facebook.ads.a_2;
import com.facebook.ads.b;
import com.facebook.ads.d;
import com.facebook.ads.h;
import com.facebook.ads.i;
import com.facebook.ads.n;
import com.ixmeto.incomingcallername.announcer.databinding.AnnounceSettingsBindingImpl;

/**
 * Settings screen for the spoken prefix text. It also shows ads and requests the contacts and
 * phone-state permissions.
 */
public class LazyCallAnn extends AppCompatActivity {

    n interstitialAd;
    i bannerAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AnnounceSettingsBindingImpl binding = DataBindingUtil.setContentView(this, R.layout.lazy_activity_call_ann);
        final AnnounceSettings announceSettingsModel= new AnnounceSettings(this);
        binding.setViewModel(announceSettingsModel);

        bannerAd = new i(this, "YOUR_BANNER_PLACEMENT_ID", h.d);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        adView.addView(bannerAd);
        bannerAd.a();

        // An empty saved prefix leaves the field as the layout sets it.
        if(!announceSettingsModel.getPrefixText().isEmpty()){
            binding.editText.setText(announceSettingsModel.getPrefixText());
        }



        interstitialAd = new n(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Errors are only logged. The d override finishes the activity.
        interstitialAd.a(new a_2(){
            @Override
            public void a(b ad, d adError) {
                Log.i("onError", "onError: fb interstial" + adError.b());
                super.a(ad, adError);
            }

            @Override
            public void d(b ad) {
                super.d(ad);

                finish();
            }
        });

        interstitialAd.a();


        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPrefix = binding.editText.getText().toString();
                if(null == newPrefix){
                    return;
                }
                // An empty string is saved as well, which clears the prefix.
                announceSettingsModel.setPrefixText(newPrefix);
                Context context = getApplicationContext();
                CharSequence text = "Saved";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });

        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        checkPermissions();
    }

    /**
     * Returns true only when both READ_CONTACTS and READ_PHONE_STATE are granted. Otherwise it
     * requests them; onCreate ignores the result.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }


    private void requestPermissions() {
        // Also requests MODIFY_AUDIO_SETTINGS, which the check above does not test.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 101);
    }

    @Override
    public void onBackPressed(){
        // When c() is true, back calls d() and does not finish here; finishing is left to the
        // listener's d override.
        if(interstitialAd.c()) {
            interstitialAd.d();
        }
        else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // The null checks cover onCreate failing before the ads were created.
        if(interstitialAd!=null){
            interstitialAd.b();
        }
        if(bannerAd!=null){
            bannerAd.b();
        }

        super.onDestroy();
    }
}

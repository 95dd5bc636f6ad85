/*
 * Splash screen that starts loading a splash interstitial through InterstitialAds, then after 2000
 * ms opens MainActivity and finishes.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class LazyFirstSplash extends android.support.v7.app.AppCompatActivity {

    Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        InterstitialAds.load("YOUR_SPLASH_INTERSTITIAL_PLACEMENT_ID",this);

        splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent(LazyFirstSplash.this, MainActivity.class));
                finish();

            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back has already finished the activity in super, and removing the pending callbacks
        // stops the delayed runnable from opening MainActivity afterwards. onDestroy does the same
        // for any other way out.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }


    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}

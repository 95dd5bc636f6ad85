/*
 * Keeps one interstitial ad in a static field, so it can be loaded in one place and shown or
 * released from another.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class InterstitialAds {
    static InterstitialAd interstitialAd;
    public static void load(String placementId, Context context) {
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.loadAd();
    }

    /**
     * Does nothing if load was never called or the ad has not finished loading, so it may be
     * called at any time.
     */
    public static void showIfReady() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    public static void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}

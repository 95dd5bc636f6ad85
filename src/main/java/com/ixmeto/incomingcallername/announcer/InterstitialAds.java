package com.ixmeto.incomingcallername.announcer;

import android.content.Context;

import com.facebook.ads.n;

/**
 * Holds one interstitial in a static field shared by all callers. Each load() replaces the
 * previous one.
 */
public class InterstitialAds {
    static n interstitialAd;
    public static void load(String placementId, Context context) {
        interstitialAd = new n(context, placementId);
        interstitialAd.a();
    }

    public static void showIfReady() {
        // Does nothing when load() was never called.
        if (interstitialAd != null && interstitialAd.c()) {
            interstitialAd.d();
        }
    }

    public static void destroy() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
    }
}

// Stand-in for the ad network's SDK (com.facebook.ads), an ad service: a plain local replacement
// under the SDK's names for what the app calls, with no network.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onError(Ad ad, AdError error) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}

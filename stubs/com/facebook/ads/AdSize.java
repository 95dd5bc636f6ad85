// Stand-in for the ad network's SDK (com.facebook.ads), an ad service: a plain local replacement
// under the SDK's names for what the app calls, with no network.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}

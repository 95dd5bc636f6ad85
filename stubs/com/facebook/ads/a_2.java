// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// a_2 listens to an interstitial.
package com.facebook.ads;

public class a_2 {
    /** Failed to load. */
    public void a(b ad, d error) {
    }

    /** Dismissed. */
    public void d(b ad) {
    }
}

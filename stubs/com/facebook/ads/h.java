// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// h is a banner size.
package com.facebook.ads;

public class h {
    /** The 50 dp high banner. */
    public static final h d = new h();

    private h() {
    }
}

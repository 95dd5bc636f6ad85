// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// g holds the ad settings.
package com.facebook.ads;

public class g {
    /** Adds a test device. */
    public static void a(String deviceHash) {
    }
}

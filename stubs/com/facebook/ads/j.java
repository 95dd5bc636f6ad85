// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// j initialises the network.
package com.facebook.ads;

import android.content.Context;

public class j {
    public static void a(Context context) {
    }
}

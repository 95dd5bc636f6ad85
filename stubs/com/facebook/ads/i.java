// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// i is a banner, which shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class i extends View {
    public i(Context context, String placementId, h size) {
        super(context);
    }

    /** Loads the banner. */
    public void a() {
    }

    /** Destroys the banner. */
    public void b() {
    }
}

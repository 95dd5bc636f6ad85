// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// n is an interstitial: a load completes at once on the main thread after the call returns, and
// showing it tells its listener it was dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private boolean loaded;

    public n(Context context, String placementId) {
    }

    /** Loads the ad. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Destroys the ad. */
    public void b() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }

    /** Whether the ad is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Shows the ad, which is then dismissed at once. */
    public void d() {
        loaded = false;
        if (listener != null) {
            listener.d(this);
        }
    }
}

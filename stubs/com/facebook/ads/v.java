// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// v listens to a native ad.
package com.facebook.ads;

public interface v {
    /** Loaded. */
    void a(b ad);

    /** Failed to load. */
    void a(b ad, d error);

    /** Clicked. */
    void b(b ad);

    /** Media downloaded. */
    void c(b ad);

    /** Impression logged. */
    void e(b ad);
}

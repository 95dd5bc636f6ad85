// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// f is the AdChoices view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class f extends View {
    public f(Context context, t nativeAd, NativeAdLayout layout) {
        super(context);
    }
}

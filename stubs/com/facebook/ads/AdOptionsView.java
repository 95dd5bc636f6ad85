// Stand-in for the ad network's SDK (com.facebook.ads), an ad service: a plain local replacement
// under the SDK's names for what the app calls, with no network.
// The AdChoices view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout layout) {
        super(context);
    }
}

// Stand-in for the ad network's SDK (com.facebook.ads), an ad service: a plain local replacement
// under the SDK's names for what the app calls, with no network.
// AdIconView is a view placed in layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

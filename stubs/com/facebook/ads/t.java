// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// t is a native ad: a load completes at once and its listener hears it on the main thread after the
// call returns; its texts are empty and it has no call to action.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class t implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private v listener;

    public t(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(v listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void h() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(t.this);
                }
            }
        });
    }

    /** Destroys the ad: a pending load is no longer heard. */
    public void i() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Unregisters the views of an earlier registration. */
    public void t() {
    }

    /** Title. */
    public String m() {
        return "";
    }

    /** Body. */
    public String n() {
        return "";
    }

    /** Call-to-action text. */
    public String o() {
        return "";
    }

    /** Social context. */
    public String p() {
        return "";
    }

    /** Sponsored label. */
    public String q() {
        return "";
    }

    /** Whether the ad has a call to action. */
    public boolean k() {
        return false;
    }

    /** Registers the views that take clicks. */
    public void a(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }
}

// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// d is an ad error.
package com.facebook.ads;

public class d {
    private final String message;

    public d(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String b() {
        return message;
    }
}

// Stand-in for the ad network's SDK (com.facebook.ads), an ad service: a plain local replacement
// under the SDK's names for what the app calls, with no network.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}

// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: a plain local
// replacement under the names the app calls, with no network.
// b is an ad.
package com.facebook.ads;

public interface b {
}

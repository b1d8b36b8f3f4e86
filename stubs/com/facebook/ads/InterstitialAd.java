// Stand-in for Audience Network's com.facebook.ads.InterstitialAd (not served; not the real SDK, no
// network): only the members the app calls.
package com.facebook.ads;

/**
 * Never holds a loaded ad.
 */
public class InterstitialAd {

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Displays nothing here.
     */
    public void show() {
    }
}

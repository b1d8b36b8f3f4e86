// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (not served;
// not the real SDK, no network): only the members the app calls.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad; every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

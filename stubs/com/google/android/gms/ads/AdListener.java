// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served; not the real
// SDK, no network): only the members the app calls.
package com.google.android.gms.ads;

/**
 * Ad events of a banner or an ad loader; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

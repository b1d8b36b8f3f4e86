// Stand-in for Audience Network's com.facebook.ads.NativeAdListener (not served; not the real SDK,
// no network): only the members the app calls.
package com.facebook.ads;

public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

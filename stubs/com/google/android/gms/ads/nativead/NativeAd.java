// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd (not served; not the
// real SDK, no network): only the members the app calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * An empty native ad: it has no headline, body, call to action or icon.
 */
public class NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

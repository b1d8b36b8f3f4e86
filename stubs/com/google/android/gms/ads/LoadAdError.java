// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (not served; not the real
// SDK, no network): only the members the app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final String message;

    /**
     * Takes only a message; there is no error code.
     */
    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

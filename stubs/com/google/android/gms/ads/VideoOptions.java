// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (not served; not the real
// SDK, no network): only the members the app calls.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /**
         * The value is ignored.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

/*
 * Keeps a static queue of pending load callbacks, which load fills and arriveLoads drains, plus
 * per-ad flags that decide how show reports back. show marks the ad as shown and posts its outcome
 * to the main looper, so the callbacks fire only when the test idles the looper.
 */
package com.ixdemex.autotap.clicker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial as a test drives it, in place of the stand-in's: a load arrives only when the
 * test calls arriveLoads, and an ad fails to show when it was loaded to fail or was shown before,
 * as the SDK reports an ad shown twice. Use with
 * {@code @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)}.
 */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {

    /**
     * The package Robolectric must instrument for this shadow to apply to InterstitialAd.
     */
    public static final String PACKAGE = "com.google.android.gms.ads.interstitial";
    /**
     * Static and shared by every ad; nothing but arriveLoads empties it.
     */
    private static final List<InterstitialAdLoadCallback> loads = new ArrayList<>();
    /**
     * Set by the app through setFullScreenContentCallback; show expects it to be set before it is
     * called.
     */
    private FullScreenContentCallback callback;
    private boolean failsToShow;
    private boolean shown;

    @Implementation
    protected static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loads.add(loadCallback);
    }

    /** Hands every load asked for so far a new ad, which fails to show when failsToShow is set. */
    public static void arriveLoads(boolean failsToShow) {
        // Copied and cleared before any callback runs, so a load requested inside onAdLoaded waits
        // for the next arriveLoads instead of arriving in this pass.
        List<InterstitialAdLoadCallback> arrived = new ArrayList<>(loads);
        loads.clear();
        for (InterstitialAdLoadCallback load : arrived) {
            // The new ad is backed by this shadow class; Shadow.extract reaches that shadow so the
            // flag can be set on it.
            InterstitialAd ad = new InterstitialAd();
            ((ShadowInterstitialAd) Shadow.extract(ad)).failsToShow = failsToShow;
            load.onAdLoaded(ad);
        }
    }

    @Implementation
    protected void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    @Implementation
    protected void show(Activity activity) {
        // Read before shown is set: the first show of a healthy ad succeeds and every later show
        // of it fails.
        boolean fails = failsToShow || shown;
        shown = true;
        // Posted rather than called inline, so the app's show call returns before any callback
        // runs and the test must idle the main looper to see the outcome.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fails) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            } else {
                // On success the ad reports shown and then dismissed at once, as if the user
                // closed it straight away.
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}

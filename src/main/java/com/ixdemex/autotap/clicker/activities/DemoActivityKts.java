/*
 * Shows a three-slide intro built from one layout with different key strings, styled with dark
 * text on a white bar and a zoom transition. Skip ends the demo at once. Done first tries to show
 * an interstitial and ends the demo after the ad closes or fails to show, or at once when no ad is
 * loaded. Ending the demo stores the shown flag in the remote config preferences, opens the home
 * screen only when the launching intent carries the splash extra, and then finishes.
 */
package com.ixdemex.autotap.clicker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.utils.CustomAppUtils;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroPageTransformerType;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.intro.slide.page.ui.view.fragment.IntroSlideFragment;

public final class DemoActivityKts extends AppIntro {

    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Set by onDonePressed so that only a dismissal following Done ends the demo; it is cleared
     * before finishDemo runs, so a repeated callback does nothing.
     */
    private boolean finishAfterAd;

    private com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * The ad id is read from the remote config key with the string resource as the fallback; a
     * failed load leaves the field null, which makes Done end the demo at once.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, RemoteConfigPrefs.getInstance().getString2(this, "KEY_AD_ID_ADMOB_INTERSTITIAL_DEMO", getResources().getString(R.string.ADMOB_INTERSTITIAL_DEMO)), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAdP) {
                interstitialAd = interstitialAdP;
                Log.i("TAG", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        if (finishAfterAd) {
                            finishAfterAd = false;
                            finishDemo();
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // An ad that cannot show ends the demo as its dismissal would.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        });
    }

    /**
     * The flag is stored before any navigation, so the demo counts as seen whether or not the home
     * screen opens. Without the splash extra, finishing just returns to whichever screen started
     * the demo.
     */
    private void finishDemo() {
        RemoteConfigPrefs.getInstance().putBoolean2(this, "is_demo_shown", true);
        Intent homeIntent;
        if (this.getIntent() != null && this.getIntent().hasExtra("splash")) {
            homeIntent = new Intent(this, HomeScreenActivity.class);
            homeIntent = homeIntent.putExtra("splash", "splash");
            this.startActivity(homeIntent);
        }

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad is requested only once the app-wide initialized flag is set; otherwise the field
        // stays null and Done finishes immediately.
        if (CustomAppUtils.initialized) {
            this.loadInterstitialAd();
        }

        // All three slides share one layout and differ only in the key string passed to each.
        this.addSlide(IntroSlideFragment.Companion.newInstance(R.layout.swipe_custom_layout, "floatingMenuOptions"));
        this.addSlide(IntroSlideFragment.Companion.newInstance(R.layout.swipe_custom_layout, "adjustTargetSwipe"));
        this.addSlide(IntroSlideFragment.Companion.newInstance(R.layout.swipe_custom_layout, "pauseScript"));
        this.setColorDoneText(ContextCompat.getColor(this, R.color.DarkText));
        this.setColorSkipButton(ContextCompat.getColor(this, R.color.DarkText));
        this.setNextArrowColor(ContextCompat.getColor(this, R.color.DarkText));
        this.setBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        this.setIndicatorColor(ContextCompat.getColor(this, R.color.DarkText), ContextCompat.getColor(this, R.color.lightText));
        this.setTransformer(AppIntroPageTransformerType.Zoom.INSTANCE);
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The flag is set before either show call so the dismissal callback knows it should end
        // the demo.
        this.finishAfterAd = true;
        // A loaded ad in the second interstitial field is shown first, and the method returns
        // without touching the other ad.
        if (this.facebookInterstitialAd != null) {
            if (this.facebookInterstitialAd.isAdLoaded()) {
                this.facebookInterstitialAd.show();
                return;
            }
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
        } else {
            // With no ad to show, the flag is reset and the demo ends now.
            this.finishAfterAd = false;
            this.finishDemo();
        }

    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skip ends the demo without showing any ad.
        this.finishDemo();
    }
}

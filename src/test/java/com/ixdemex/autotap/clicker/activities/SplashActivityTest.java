/*
 * Robolectric tests for the splash screen's timing and its Remote Config handling. Each test
 * builds SplashActivity, advances the main looper by a set time and checks whether the screen has
 * finished yet. Since a test build is not installed from the store, every run that reaches the end
 * is refused with a toast, and no next screen is started. Remote Config defaults are copied into
 * RemoteConfigPrefs, a singleton that all tests share. A shadow makes every remote value blank, to
 * check that blank values never overwrite stored ones.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The preference key checked to see whether Remote Config values were copied into prefs.
     */
    private static final String BANNER = "KEY_AD_ID_ADMOB_BANNER_HOME";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so values written in one test stay visible to later ones; each test writes what
     * it relies on.
     */
    private final RemoteConfigPrefs prefs = RemoteConfigPrefs.getInstance();

    /** Remote Config whose every value is blank, as a server may send it. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ShadowBlankRemoteConfig {
        /**
         * Overrides only getString, so every string key reads as a single space while other
         * getters keep their normal behaviour.
         */
        @Implementation
        public String getString(String key) {
            return " ";
        }
    }

    @Before
    public void startFirebase() {
        // Robolectric creates no manifest providers, so FirebaseInitProvider's work is done here.
        FirebaseApp.initializeApp(app);
        // Stored before, so a splash that went on would open the demo.
        prefs.putBoolean2(app, "is_privacy_shown", true);
    }

    /**
     * Runs create, start and resume, then advances the main looper by millis; passing 0 runs only
     * what was posted with no delay.
     */
    private SplashActivity splashAfter(long millis) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return splash;
    }

    /**
     * Finishing, the store toast and no started activity together show that the splash reached its
     * end and refused.
     */
    private void assertRefusedAndFinished(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals("Apk not installed from Google Play Store", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlineSplashCopiesDefaultsWaitsForTheAdThenRefusesABuildNotFromTheStore() {
        // At 2500 ms the defaults are already copied, but the online splash is still waiting on
        // the ad.
        SplashActivity splash = splashAfter(2500);

        assertEquals("ca-app-pub-3940256099942544/6300978111", prefs.getString2(app, BANNER, null));
        assertFalse(splash.isFinishing());
        // Four more seconds, 6500 ms in all, is past the online wait, so the splash has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertRefusedAndFinished(splash);
    }

    @Test
    public void offlineSplashMovesOnAfterTwoSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash take its offline branch with a fixed two-second
        // wait.
        shadowOf(cm).setActiveNetworkInfo(null);

        // 1900 ms is still inside the wait; the next 100 ms reaches 2000 ms exactly and the splash
        // ends.
        SplashActivity splash = splashAfter(1900);

        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertRefusedAndFinished(splash);
    }

    @Test
    @Config(shadows = ShadowBlankRemoteConfig.class, instrumentedPackages = "com.google.firebase.remoteconfig")
    public void blankRemoteValueKeepsTheStoredPref() {
        // A stored value that a blank remote value must not replace.
        prefs.putString2(app, BANNER, "stored");

        splashAfter(0);

        assertEquals("stored", prefs.getString2(app, BANNER, null));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void anInterstitialThatFailsToShowStillEndsTheSplash() {
        SplashActivity splash = splashAfter(3500);
        // The ad arrives only after 3500 ms and fails to show; the splash must still reach its end
        // within four more seconds.
        ShadowInterstitialAd.arriveLoads(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertRefusedAndFinished(splash);
    }
}

/*
 * Robolectric tests for AppOpenManager, reached through CustomAppUtils. The process lifecycle is
 * driven by hand, stopping and then starting it, to imitate the app leaving the background. That
 * return loads an ad when none is held and shows it when one is held. A shadow records which
 * activity the ad is shown on, to check that the manager targets the activity still alive.
 */
package com.ixdemex.autotap.clicker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /**
     * Counts calls to the dismiss callback, which is how the tests see that an ad was shown.
     */
    private int shown;

    /** An app-open ad that records the activity it is shown on. */
    @Implements(AppOpenAd.class)
    public static class ShadowRecordingAppOpenAd {
        /**
         * Static because Robolectric calls the shadow on its own instance; it holds the last
         * activity passed to show.
         */
        static Activity shownOn;

        @Implementation
        protected void show(Activity activity) {
            shownOn = activity;
        }
    }

    /** The process lifecycle as ProcessLifecycleOwner reports the app going to the background and back. */
    private void comeToForeground() {
        // ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, so events can be fed to it
        // directly; the idle then runs work its observers posted.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsOnProcessStartShowsOnReturnButNotWhileSwitchedOff() {
        AppOpenManager manager = CustomAppUtils.getAppOpenManager();
        comeToForeground();
        // The first return only loads, so an ad is held but nothing has been dismissed yet.
        assertTrue(manager.isAdAvailable());

        manager.setOnDismissCallback(() -> shown++);
        manager.setShowOnStart(false);
        // With showing switched off, a return leaves the held ad unshown.
        comeToForeground();
        assertEquals(0, shown);

        manager.setShowOnStart(true);
        comeToForeground();
        assertEquals(1, shown);
    }

    @Test
    @Config(shadows = ShadowRecordingAppOpenAd.class, instrumentedPackages = "com.google.android.gms.ads.appopen")
    public void showsOnTheVisibleActivityAfterAnotherOneIsDestroyed() {
        AppOpenManager manager = CustomAppUtils.getAppOpenManager();
        comeToForeground();
        ActivityController<Activity> finished = Robolectric.buildActivity(Activity.class).setup();
        Activity visible = Robolectric.buildActivity(Activity.class).setup().get();
        // Destroying the first activity must not leave the manager pointing at it; the ad goes to
        // the one still visible.
        finished.pause().stop().destroy();

        manager.showAdIfAvailable();
        assertSame(visible, ShadowRecordingAppOpenAd.shownOn);
    }
}

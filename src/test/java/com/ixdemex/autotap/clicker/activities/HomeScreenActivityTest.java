/*
 * Tests the home screen. Enable starts both services, stores the mode and flips the label; disable
 * stops both. A missing permission sends the user to the permission screen. Cards open their
 * screens, but taps less than a second apart are ignored. When an interstitial is loaded, a card
 * opens its screen only after the ad. The options menu opens the privacy page, the store listing
 * and a share chooser. A "closed_view" broadcast resets the label only once the service is no
 * longer running. The static CustomAppUtils.initialized flag is reset before each test, so only
 * tests that idle the main looper before opening get an interstitial.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;
import com.ixdemex.autotap.clicker.utils.CustomAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreenActivity activity;

    @Before
    public void grantPermissions() {
        // Static: a load from an earlier test must not turn the interstitial path on.
        CustomAppUtils.initialized = false;
        // Both permissions are granted, so opening stays on home unless a test takes one away.
        TestDevice.grantOverlayAndAccessibility();
    }

    private void open() {
        activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /**
     * Clicks without idling, so each test controls the one-second tap window with idleFor.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tv_start_service)).getText().toString();
    }

    private void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void enableStartsBothServicesAndStoresModeThenDisableStopsThem() {
        open();
        assertEquals("Enable", label());
        // Enable starts the touch service and then the view service, and stores MultiORNot,
        // swipe_with_multi and "swipe" for which.
        tap(R.id.tv_start_service);
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStartedServiceName());
        assertEquals(ServiceViewManager.class.getName(), TestDevice.nextStartedServiceName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("MultiORNot", false));
        assertTrue(prefs.getBoolean("swipe_with_multi", false));
        assertEquals("swipe", prefs.getString("which", null));
        assertEquals("Disable", label());

        // Makes the view service look running, so the next tap takes the disable branch.
        TestDevice.setRunningServices(ServiceViewManager.class);
        // Waits out the one-second window, so the second tap is not ignored.
        idleFor(1000);
        tap(R.id.tv_start_service);
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStoppedServiceName());
        assertEquals(ServiceViewManager.class.getName(), TestDevice.nextStoppedServiceName());
        assertEquals("Enable", label());
    }

    @Test
    public void missingOverlayOrAccessibilityHandsOverToCheckPerm() {
        // With no overlay permission, home finishes and hands over to CheckPermActivity.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        assertTrue(activity.isFinishing());
        assertEquals(CheckPermActivity.class.getName(), TestDevice.nextStartedActivityName());

        ShadowSettings.setCanDrawOverlays(true);
        // Overlay is allowed, but the enabled accessibility list names only another service, so
        // home still hands over.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/.Service");
        open();
        assertTrue(activity.isFinishing());
        assertEquals(CheckPermActivity.class.getName(), TestDevice.nextStartedActivityName());

        TestDevice.grantOverlayAndAccessibility();
        open();
        assertFalse(activity.isFinishing());
        assertNull(TestDevice.nextStartedActivityName());
    }

    @Test
    public void cardsOpenTheirScreensOncePerSecondAndHelpOpensDemo() {
        open();
        tap(R.id.const_display_settings);
        // No service is running, so SERVICE_STATUS is false.
        Intent display = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplaySettingsActivity.class.getName(), display.getComponent().getClassName());
        assertFalse(display.getBooleanExtra("SERVICE_STATUS", true));
        tap(R.id.const_manage_script);
        // A second card tap within the same second opens nothing; the next line's wait makes it
        // work.
        assertNull(TestDevice.nextStartedActivityName());
        idleFor(1000);
        tap(R.id.const_manage_script);
        assertEquals(SaveScriptsActivity.class.getName(), TestDevice.nextStartedActivityName());
        idleFor(1000);
        tap(R.id.const_general_settings);
        assertEquals(GeneralSettingsActivity.class.getName(), TestDevice.nextStartedActivityName());
        // Help opens the demo right after a card tap, so it is not held back by that window.
        tap(R.id.iv_help);
        assertEquals(DemoActivityKts.class.getName(), TestDevice.nextStartedActivityName());
    }

    @Test
    public void withALoadedInterstitialTheCardOpensItsScreenAfterTheAd() {
        // MobileAds' posted callback sets CustomAppUtils.initialized; the home screen then loads an interstitial.
        shadowOf(Looper.getMainLooper()).idle();
        open();
        tap(R.id.const_general_settings);
        // A loaded ad shows the "showing ad" label first and starts nothing yet; a second later
        // the label is gone and the screen opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_showing_ad).getVisibility());
        assertNull(TestDevice.nextStartedActivityName());
        idleFor(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_showing_ad).getVisibility());
        assertEquals(GeneralSettingsActivity.class.getName(), TestDevice.nextStartedActivityName());
    }

    @Test
    public void optionsMenuOpensPrivacyStoreAndShare() {
        open();
        // Expected targets in menu order. null marks the share entry, which is checked as a
        // chooser instead.
        String[] expected = {"https://privacy-policy.example/policy.html",
                "http://play.google.com/store/apps/details?id=" + app.getPackageName(), null};
        for (int i = 0; i < 3; i++) {
            tap(R.id.iv_options);
            // Each round reopens the menu and clicks item i in the newest popup.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView list = (ListView) popup.getContentView();
            list.performItemClick(null, i, list.getItemIdAtPosition(i));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (expected[i] != null) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(expected[i], next.getDataString());
            } else {
                // Share is wrapped in a chooser; the inner SEND intent's text carries the store
                // listing.
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixdemex.autotap.clicker"));
            }
        }
    }

    @Test
    public void closedViewResetsTheLabelOnlyOnceTheServiceIsGone() {
        open();
        // Enables first, so the label reads "Disable" before the broadcasts.
        tap(R.id.tv_start_service);
        TestDevice.setRunningServices(ServiceViewManager.class);
        app.sendBroadcast(new Intent("closed_view"));
        // idleFor(0) delivers the pending broadcast without moving the clock.
        idleFor(0);
        // The service is still listed as running, so the label stays "Disable"; after the list is
        // emptied, the same broadcast resets it.
        assertEquals("Disable", label());
        TestDevice.setRunningServices();
        app.sendBroadcast(new Intent("closed_view"));
        idleFor(0);
        assertEquals("Enable", label());
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void aShownOrFailingInterstitialStillLetsTheTapRun() {
        shadowOf(Looper.getMainLooper()).idle();
        open();
        // The load arrives so that the ad is shown; settings open only after the ad, a second
        // later.
        ShadowInterstitialAd.arriveLoads(false);
        tap(R.id.const_general_settings);
        idleFor(1000);
        assertEquals(GeneralSettingsActivity.class.getName(), TestDevice.nextStartedActivityName());

        // The shown ad is spent and the next one has not loaded: the tap opens its screen at once.
        idleFor(1000);
        tap(R.id.const_manage_script);
        assertEquals(SaveScriptsActivity.class.getName(), TestDevice.nextStartedActivityName());

        // This load arrives so that showing it fails; the enable tap must still start the touch
        // service once the window has passed.
        ShadowInterstitialAd.arriveLoads(true);
        idleFor(1000);
        tap(R.id.tv_start_service);
        idleFor(1000);
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStartedServiceName());
    }
}

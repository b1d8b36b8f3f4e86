/*
 * Robolectric tests for the consent screen. Ticking the checkbox and pressing start stores
 * "is_privacy_shown" and opens the demo with a "splash" extra, or opens home once "is_demo_shown"
 * is set. Pressing start unticked only shows a toast. Both links send ACTION_VIEW for the same
 * policy address, and fall back to a toast when nothing can handle it. JUnit builds a new test
 * instance for every method, so each test gets a newly set-up activity and reads the preference
 * singleton with the application context.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrivacyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteConfigPrefs prefs = RemoteConfigPrefs.getInstance();
    /**
     * Built and taken through create, start and resume when the test instance is made, so every
     * test starts on a live, already-shown screen.
     */
    private final ActivityPrivacy privacy = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();

    /**
     * Ticks first and then presses start, because start checks the box and otherwise only shows a
     * toast. Returns the next queued started intent, or null if none was started.
     */
    private Intent startTicked() {
        ((CheckBox) privacy.findViewById(R.id.cb_privacy)).performClick();
        privacy.findViewById(R.id.tv_privacy_start).performClick();
        return shadowOf(privacy).getNextStartedActivity();
    }

    @Test
    public void tickedStartStoresConsentAndOpensTheDemoFromSplash() {
        // Runs posted main-thread work, so the native ad is put into the placeholder before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout ad = privacy.findViewById(R.id.adplaceholder_privacy);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeAdView);

        Intent next = startTicked();

        assertTrue(prefs.getBoolean2(app, "is_privacy_shown", false));
        assertEquals(DemoActivityKts.class.getName(), next.getComponent().getClassName());
        // The "splash" extra carries the value "splash". The demo tests show that this extra
        // decides whether done opens home or only closes.
        assertEquals("splash", next.getStringExtra("splash"));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void untickedStartShowsToastAndStays() {
        privacy.findViewById(R.id.tv_privacy_start).performClick();

        // An unticked start writes nothing, starts nothing and keeps the screen open.
        assertEquals("Please accept privacy policy, terms and conditions to proceed", ShadowToast.getTextOfLatestToast());
        assertFalse(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(prefs.getBoolean2(app, "is_privacy_shown", false));
    }

    @Test
    public void startOpensHomeOnceTheDemoWasShown() {
        // With the demo already seen, the same ticked start goes to home instead of the demo.
        prefs.putBoolean2(app, "is_demo_shown", true);

        assertEquals(HomeScreenActivity.class.getName(), startTicked().getComponent().getClassName());
    }

    @Test
    public void bothLinksOpenThePolicyOrToastWhenNothingCanView() {
        // Both link views must produce the same ACTION_VIEW intent; each one is taken from the
        // queue in turn.
        for (int link : new int[]{R.id.tv_privacy_link, R.id.tvHyperTermsLink}) {
            privacy.findViewById(link).performClick();
            Intent view = shadowOf(privacy).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://privacy.example/view/privacypolicy/home", view.getDataString());
        }

        // From here on, starting an activity that nothing resolves fails as on a device, so the
        // screen shows no_app_toview instead.
        shadowOf(app).checkActivities(true);
        privacy.findViewById(R.id.tv_privacy_link).performClick();

        assertEquals(app.getString(R.string.no_app_toview), ShadowToast.getTextOfLatestToast());
    }
}

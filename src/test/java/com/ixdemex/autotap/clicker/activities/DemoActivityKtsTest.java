/*
 * Tests the three-slide intro. It checks each slide's title, description and image, then done,
 * which shows an interstitial first. After that, "is_demo_shown" is stored and home opens when the
 * launch intent carried the "splash" extra. Without that extra, skip stores the same flag and only
 * finishes. The main looper is idled before launch so the ads initialisation callback has run and
 * the demo loads its ad.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityKtsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds with the given intent so that its extras reach the activity; setup runs it up to
     * resume.
     */
    private DemoActivityKts open(Intent intent) {
        return Robolectric.buildActivity(DemoActivityKts.class, intent).setup().get();
    }

    @Test
    public void threeSlidesThenDoneAfterTheAdOpensHomeFromSplash() {
        // Runs MobileAds' initialization callback, so the demo loads its interstitial.
        shadowOf(Looper.getMainLooper()).idle();
        DemoActivityKts demo = open(new Intent(app, DemoActivityKts.class).putExtra("splash", "splash"));
        // Lets the interstitial load finish before done is pressed, so done has an ad to show.
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds the title string, the description string and the image drawable for one
        // slide, in pager order.
        int[][] slides = {
                {R.string.intro_floating_menu_options_title, R.string.intro_floating_menu_options_description, R.drawable.intro_floating_menu_options},
                {R.string.intro_adjust_target_swipe_title, R.string.intro_adjust_target_swipe_description, R.drawable.intro_adjust_target_swipe},
                {R.string.intro_pause_script_title, R.string.intro_pause_script_description, R.drawable.intro_pause_script}};
        for (int i = 0; i < slides.length; i++) {
            // Slide 0 is shown on launch; each later slide needs one press of next.
            if (i > 0) demo.findViewById(R.id.appintro_next).performClick();
            // The tag "android:switcher:<pager id>:<position>" is the one the pager's fragment
            // adapter gives its pages, so it finds the fragment for slide i.
            View slide = demo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.appintro_pager + ":" + i).requireView();
            assertEquals(app.getString(slides[i][0]), ((TextView) slide.findViewById(R.id.tv_slide_title)).getText().toString());
            assertEquals(app.getString(slides[i][1]), ((TextView) slide.findViewById(R.id.tv_slide_description)).getText().toString());
            // Compares the resource the image drawable was created from, not the drawable object
            // itself.
            assertEquals(slides[i][2], shadowOf(((ImageView) slide.findViewById(R.id.iv_slide_image)).getDrawable()).getCreatedFromResId());
        }

        demo.findViewById(R.id.appintro_done).performClick();
        assertFalse(demo.isFinishing()); // the interstitial shows first
        // Runs the ad's dismissal, after which the flag is stored and home is started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RemoteConfigPrefs.getInstance().getBoolean2(app, "is_demo_shown", false));
        Intent home = shadowOf(demo).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(demo.isFinishing());
    }

    @Test
    public void skipWithoutSplashStoresTheFlagAndJustCloses() {
        // No "splash" extra, so leaving the intro must not open home.
        DemoActivityKts demo = open(new Intent(app, DemoActivityKts.class));

        demo.findViewById(R.id.appintro_skip).performClick();

        assertTrue(RemoteConfigPrefs.getInstance().getBoolean2(app, "is_demo_shown", false));
        // No next activity at all: skip only finishes.
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertTrue(demo.isFinishing());
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void doneWhoseInterstitialFailsToShowStillOpensHome() {
        shadowOf(Looper.getMainLooper()).idle();
        DemoActivityKts demo = open(new Intent(app, DemoActivityKts.class).putExtra("splash", "splash"));
        // Makes the ad load arrive so that showing it fails, before the user gets to done.
        ShadowInterstitialAd.arriveLoads(true);
        // Two presses of next reach the last slide, the third, where done is pressed.
        demo.findViewById(R.id.appintro_next).performClick();
        demo.findViewById(R.id.appintro_next).performClick();
        demo.findViewById(R.id.appintro_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HomeScreenActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(demo.isFinishing());
    }
}

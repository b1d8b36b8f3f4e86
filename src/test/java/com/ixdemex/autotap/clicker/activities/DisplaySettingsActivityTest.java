/*
 * Tests the target appearance screen. On open it shows the stored style, colour, size and opacity.
 * Edits reveal the save button, and save writes all values and finishes. Back after an edit asks
 * through a dialog whose Discard keeps the stored values. When the screen is launched with
 * SERVICE_STATUS set, it stops the running services and restarts them, followed by home, when the
 * user leaves with back. Every test starts from the same stored values set in the before-test
 * method, and the helpers idle the main looper so posted and delayed work has finished before each
 * assertion.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private DisplaySettingsActivity activity;

    @Before
    public void storeSettings() {
        // Starting values: style 3, colour 4 (shown as blue), size 100 and opacity 7. commit()
        // writes them at once, before the activity reads them.
        prefs.edit().putInt("TARGET_STYLE", 3).putInt("TARGET_COLOR", 4).putInt("target_size", 100)
                .putInt("CONTROLLER_BAR_OPACITY", 7).commit();
        // Lets the ads SDK stand-in finish initialising, so the screen loads its interstitial.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(DisplaySettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then advances the clock two seconds, so delayed work from the click, such as
     * showing the interstitial before saving, has run.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the resource id of the preview image's drawable, so a style and a colour can be
     * checked together, e.g. style 3 with blue gives ic_target3_blue.
     */
    private int previewRes() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_target_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedValuesComeBackAndSaveStoresTheEdits() {
        open(new Intent(app, DisplaySettingsActivity.class));
        // The selected style and colour are marked by a background; a deselected one has none.
        assertNotNull(activity.findViewById(R.id.iv_style_3).getBackground());
        assertNotNull(activity.findViewById(R.id.iv_blue).getBackground());
        assertEquals(R.drawable.ic_target3_blue, previewRes());
        // Stored size 100 shows as seekbar progress 20. Later, progress 40 gives a 120 width and a
        // stored 120, so size is progress plus 80.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.target_size_seekbar)).getProgress());
        // Stored opacity 7 appears as alpha 0.7 on the preview.
        assertEquals(0.7f, activity.findViewById(R.id.iv_view_image).getAlpha(), 0.001f);
        // The save button stays hidden until something has been edited.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_start_service).getVisibility());

        tap(R.id.iv_style_5);
        tap(R.id.iv_red);
        assertEquals(R.drawable.ic_target5_red, previewRes());
        assertNull(activity.findViewById(R.id.iv_blue).getBackground());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_start_service).getVisibility());
        ((SeekBar) activity.findViewById(R.id.target_size_seekbar)).setProgress(40);
        assertEquals(120, activity.findViewById(R.id.iv_target_image).getLayoutParams().width);
        ((SeekBar) activity.findViewById(R.id.opacity_seekbar)).setProgress(0);
        // Only the custom choice shows the custom size bar; its progress of 800 is stored
        // unchanged as view_size.
        tap(R.id.rB_custom);
        SeekBar custom = activity.findViewById(R.id.size_seekbar_custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.setProgress(800);

        tap(R.id.tv_start_service);
        // Save writes every edit: style 5, red as colour 5, size 120, and the custom choice as
        // view_type 3.
        assertEquals(5, prefs.getInt("TARGET_STYLE", 0));
        assertEquals(5, prefs.getInt("TARGET_COLOR", 0));
        assertEquals(120, prefs.getInt("target_size", 0));
        assertEquals(4, prefs.getInt("CONTROLLER_BAR_OPACITY", 0));
        assertEquals(3, prefs.getInt("view_type", 0));
        assertEquals(800, prefs.getInt("view_size", 0));
        assertEquals(3, prefs.getInt("floating_size", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithEditsAsksAndDiscardKeepsTheOldValues() {
        open(new Intent(app, DisplaySettingsActivity.class));
        tap(R.id.iv_style_1);
        tap(R.id.iv_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's cancel button is labelled Discard; pressing it finishes without writing, so
        // the style stays 3 and not the tapped 1.
        assertEquals("Discard", ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("TARGET_STYLE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servicesStopOnLaunchAndRestartOnLeavingForHome() {
        // Makes ServiceViewManager look running before launch, so launching with SERVICE_STATUS
        // set stops the touch service and then the view service, in that order.
        TestDevice.setRunningServices(ServiceViewManager.class);
        open(new Intent(app, DisplaySettingsActivity.class)
                .putExtra("SERVICE_STATUS", true).putExtra("ACTIVITY_STATUS", "DISPLAY"));
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStoppedServiceName());
        assertEquals(ServiceViewManager.class.getName(), TestDevice.nextStoppedServiceName());
        TestDevice.setRunningServices();

        // Back with no edits shows no dialog. It restarts the touch service and then the view
        // service, opens home and finishes.
        tap(R.id.iv_back);
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStartedServiceName());
        assertEquals(ServiceViewManager.class.getName(), TestDevice.nextStartedServiceName());
        assertEquals(HomeScreenActivity.class.getName(), TestDevice.nextStartedActivityName());
        assertTrue(activity.isFinishing());
        assertEquals(3, prefs.getInt("TARGET_STYLE", 0));
        // view_type is still absent, which shows back saved nothing.
        assertEquals(-1, prefs.getInt("view_type", -1));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void saveWhoseInterstitialFailsToShowStillStoresAndExits() {
        open(new Intent(app, DisplaySettingsActivity.class));
        // Makes the ad load arrive so that showing it fails; save must still store the style and
        // exit.
        ShadowInterstitialAd.arriveLoads(true);
        tap(R.id.iv_style_5);
        tap(R.id.tv_start_service);
        assertEquals(5, prefs.getInt("TARGET_STYLE", 0));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the run-mode settings. STOP_MULTI_VALUE selects run forever (1), run for a duration (2) or
 * run a number of cycles (3). Tapping a row or a radio button switches the mode and stores it at
 * once. A dialog of three pickers stores the duration as zero-padded "HH:MM:SS". The cycle field
 * and the swipe bar enforce minimums. An options layer is visible while ServiceViewManager runs
 * and hides on a "closed_view" broadcast. Both permissions are granted before each test, so the
 * screen opens with them in place.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private GeneralSettingsActivity activity;

    @Before
    public void grantPermissions() {
        // Opening the screen then sees overlay and accessibility as granted.
        TestDevice.grantOverlayAndAccessibility();
    }

    private void open() {
        activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
    }

    /**
     * The return type is inferred at each call, so callers need no cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void storedModeComesBackCheckedAndRowTapSwitchesIt() {
        // Duration mode, with 1 minute 30 seconds stored.
        prefs.edit().putInt("STOP_MULTI_VALUE", 2).putString("DURATION_MULTI_TIME", "00:01:30").commit();
        open();
        assertTrue(((RadioButton) view(R.id.rB_auto_run_duaration)).isChecked());
        assertFalse(((RadioButton) view(R.id.rB_run_infinitely)).isChecked());
        assertEquals("00:01:30", ((TextView) view(R.id.tv_auto_run_duration)).getText().toString());

        view(R.id.tv_run_cycle).performClick();
        assertTrue(((RadioButton) view(R.id.rB_auto_run_cycle)).isChecked());
        assertFalse(((RadioButton) view(R.id.rB_auto_run_duaration)).isChecked());
        // The rows not chosen are dimmed to half alpha, and the cycle field is enabled only in
        // cycle mode.
        assertEquals(0.5f, view(R.id.tv_run_duration).getAlpha(), 0f);
        assertTrue(view(R.id.et_run_cycle).isEnabled());
        // Switching mode stores it at once, with no save step.
        assertEquals(3, prefs.getInt("STOP_MULTI_VALUE", 0));

        view(R.id.rB_run_infinitely).performClick();
        assertFalse(((RadioButton) view(R.id.rB_auto_run_cycle)).isChecked());
        assertEquals(1, prefs.getInt("STOP_MULTI_VALUE", 0));
    }

    @Test
    public void durationDialogSavesPaddedTimeAndReopensAtIt() {
        prefs.edit().putInt("STOP_MULTI_VALUE", 2).putString("DURATION_MULTI_TIME", "00:01:30").commit();
        open();
        view(R.id.tv_auto_run_duration).performClick();
        // The dialog opens at the stored time, so "00:01:30" puts 30 on the seconds picker. The
        // pickers are activity fields read directly.
        assertEquals(30, activity.secondPicker.getValue());
        activity.hourPicker.setValue(1);
        activity.minutePicker.setValue(5);
        activity.secondPicker.setValue(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disave).performClick();
        // Hour 1, minute 5 and second 0 are stored as "01:05:00", each part padded to two digits.
        assertEquals("01:05:00", prefs.getString("DURATION_MULTI_TIME", ""));

        // Leaving duration mode and coming back shows, and reopens at, the saved time.
        view(R.id.tv_run_infinitely).performClick();
        view(R.id.tv_run_duration).performClick();
        assertEquals("01:05:00", ((TextView) view(R.id.tv_auto_run_duration)).getText().toString());
        view(R.id.tv_auto_run_duration).performClick();
        NumberPicker minutes = ShadowDialog.getLatestDialog().findViewById(R.id.mMinutePickerVal);
        assertEquals(5, minutes.getValue());
    }

    @Test
    public void cycleFieldTurnsZeroIntoOneAndEmptyIntoTen() {
        open();
        EditText cycles = view(R.id.et_run_cycle);
        // Each setText triggers the field's watcher at once. "0" is rewritten to "1" with a toast
        // and 1 is stored; an empty field stores 10; "25" is stored as is.
        cycles.setText("0");
        assertEquals("1", cycles.getText().toString());
        assertEquals("Value must be greater than 0", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("CYCLE_MULTI_NUMBER", 0));
        cycles.setText("");
        assertEquals(10, prefs.getInt("CYCLE_MULTI_NUMBER", 0));
        cycles.setText("25");
        assertEquals(25, prefs.getInt("CYCLE_MULTI_NUMBER", 0));
    }

    @Test
    public void swipeBarNeverGoesBelowMinimum() {
        open();
        SeekBar bar = view(R.id.seek_duration_swipe_bar);
        // Progress 100 is raised to 300, the bar's floor, and the stored value is progress plus 1,
        // so 300 gives 301.
        bar.setProgress(100);
        assertEquals(300, bar.getProgress());
        assertEquals(301, prefs.getInt("swipe_duration", 0));
        // Progress 599 gives a stored 600, and the label shows a tenth of that value, "60".
        bar.setProgress(599);
        assertEquals(600, prefs.getInt("swipe_duration", 0));
        assertEquals("60", ((TextView) view(R.id.tv_swipe_duration)).getText().toString());
    }

    @Test
    public void optionsLayerShowsWhileServiceRunsAndGoesOnClosedView() {
        // With ServiceViewManager running at open, the options layer and the disable button are
        // shown.
        TestDevice.setRunningServices(ServiceViewManager.class);
        open();
        assertEquals(View.VISIBLE, view(R.id.const_layer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_disable_service).getVisibility());

        TestDevice.setRunningServices();
        // The running list is emptied first, so the broadcast finds the service gone. Idling
        // delivers the broadcast before the check.
        app.sendBroadcast(new Intent("closed_view"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.const_layer).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_disable_service).getVisibility());
    }
}

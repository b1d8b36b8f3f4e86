/*
 * Robolectric tests for the manage-scripts screen, built from stored database scripts and the
 * static action list of ServiceViewManager. Each test seeds the database or the action list, opens
 * the activity through open, and then drives it only through taps on real views and dialogs,
 * idling the main looper after each tap so delayed handlers run. Rows are read back as text from
 * the RecyclerView's laid-out children. Broadcasts and toasts captured by Robolectric show what
 * the screen sent out. The static action list is cleared after every test so that no test sees
 * another's actions.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.clicker.scripts.core.data.ScriptDatabase;
import app.clicker.scripts.core.model.ScriptItem;
import app.scripts.list.ScriptExtras;
import app.scripts.model.SavedScript;

/** The manage-scripts screen; the tests of several scripts run on a screen tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
public class SaveScriptsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and replaced after recreate; activity must be re-read from controller whenever
     * the activity is recreated.
     */
    private ActivityController<SaveScriptsActivity> controller;
    private SaveScriptsActivity activity;

    /**
     * ServiceViewManager.actions is static and outlives the activity, so actions added by one test
     * would leak into the next.
     */
    @After
    public void clearActions() {
        ServiceViewManager.actions.clear();
    }

    /**
     * Inserts each name with the JSON text "[name]" and one empty ScriptExtras; the run test
     * expects this text back unchanged as the SCRIPT extra, for example "[B]".
     */
    private void stored(String... names) {
        ScriptDatabase database = new ScriptDatabase(app);
        database.open();
        for (String name : names) {
            database.insertScript(new SavedScript(name, "[" + name + "]", 0, Collections.singletonList(new ScriptExtras())));
        }
    }

    /**
     * The first idle flushes work left by an earlier screen in the same test; the second lets the
     * freshly set-up screen finish its delayed loading before rows are read.
     */
    private void open(Intent intent) {
        idle();
        controller = Robolectric.buildActivity(SaveScriptsActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Runs the main looper past the 800 ms tap guards and the interstitial's 1000 ms wait. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * getChildAt only sees rows that are laid out, so an index counts visible rows in order, name
     * rows and action rows mixed; the h1200dp tests rely on every row fitting.
     */
    private View row(int index) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    /** The rows shown: a script's name, "+" for an action row. */
    private String rows() {
        // Action rows have no tv_config_name, which is how they become "+"; with A expanded and B
        // collapsed the result is "A + B".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount(); i++) {
            TextView name = row(i).findViewById(R.id.tv_config_name);
            rows.append(name != null ? name.getText() : "+").append(' ');
        }
        return rows.toString().trim();
    }

    /**
     * Looks the control up inside the given row or window, so the same helper serves list rows,
     * the activity and dialogs.
     */
    private void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** Types into the open dialog's name field and taps its Save. */
    private Dialog typeAndSave(String name) {
        // The dialog must already be open; the same dialog is returned so callers can check
        // whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_script_name)).setText(name);
        // Save lives in the dialog's own window, not the activity's, hence the dialog's decor
        // view.
        tap(dialog.getWindow().getDecorView(), R.id.tv_save);
        return dialog;
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Null when nothing was broadcast, so tests can assert that a run sent nothing.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void savesTheServiceActionsUnderANameAndRunsThem() {
        // One older script exists, so the new one must be appended after it rather than being the
        // only row.
        stored("Old");
        // Marks the view service as running; without this, saving only toasts.
        TestDevice.setRunningServices(ServiceViewManager.class);
        ServiceViewManager.actions.add(new ScriptItem());
        ServiceViewManager.actions.add(new ScriptItem("swipe", 1, 2, 3, 4));
        open(new Intent());

        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        typeAndSave("Taps");

        // The list scrolls to the new script, the last one.
        assertTrue(rows().endsWith("Taps +"));
        // The last laid-out child is the new script's action row, since the list scrolled to it
        // and shows it expanded.
        tap(row(((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() - 1), R.id.tv_run_action);
        assertEquals("loadScript", lastBroadcast().getAction());
        // The saved script is the Gson JSON of the whole action list, and Run broadcasts exactly
        // that text.
        assertEquals(new Gson().toJson(ServiceViewManager.actions), lastBroadcast().getStringExtra("SCRIPT"));
    }

    @Test
    public void saveNeedsTheServiceANameAndActions() {
        // No running services, so Save must refuse before opening any dialog.
        TestDevice.setRunningServices();
        open(new Intent());
        assertTrue(activity.findViewById(R.id.tv_no_data).isShown());

        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        assertEquals("Enable the service", lastToast());
        assertNull(ShadowDialog.getLatestDialog());

        TestDevice.setRunningServices(ServiceViewManager.class);
        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        // A blank name toasts and leaves the dialog open, so the next typeAndSave reuses the same
        // dialog.
        Dialog dialog = typeAndSave("");
        assertEquals("Name can't be empty", lastToast());
        assertTrue(dialog.isShowing());

        // The name is now valid but the action list is empty; nothing is stored, so the list stays
        // empty and the no-data view stays shown.
        typeAndSave("Taps");
        assertEquals("Must add a clicker", lastToast());
        assertEquals("", rows());
        assertTrue(activity.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void runWithoutTheServiceOnlyToasts() {
        stored("A");
        TestDevice.setRunningServices();
        open(new Intent());

        // With one stored script the list opens expanded as "A +", so row 1 is A's action row.
        tap(row(1), R.id.tv_run_action);
        assertEquals("Enable the service first", lastToast());
        assertNull(lastBroadcast());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void nameRowTogglesItsOwnActionRowAndKeepsItAcrossRecreate() {
        stored("A", "B");
        TestDevice.setRunningServices(ServiceViewManager.class);
        open(new Intent());

        // Every script starts expanded ("A + B +"); clicking A's name row collapses only A.
        row(0).performClick();
        idle();
        assertEquals("A B +", rows());
        // Row 1 is B's name row; its arrow is turned 180 degrees while expanded, and the date view
        // beside it is not rotated.
        assertEquals(180f, row(1).findViewById(R.id.list_item_genre_arrow).getRotation(), 0f);
        assertEquals(0f, row(1).findViewById(R.id.tv_config_date).getRotation(), 0f);
        // Row 2 is B's action row, so Run broadcasts B's stored JSON.
        tap(row(2), R.id.tv_run_action);
        assertEquals("[B]", lastBroadcast().getStringExtra("SCRIPT"));

        // Collapsing B and then expanding A swaps which script shows its actions.
        row(1).performClick();
        idle();
        row(0).performClick();
        idle();
        assertEquals("A + B", rows());

        // The expanded set survives recreation, so it must be kept in saved state rather than
        // rebuilt from the default of all expanded.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("A + B", rows());
        row(2).performClick();
        idle();
        assertEquals("A + B +", rows());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void renameSkipsBlankAndUnchangedNames() {
        stored("A", "B");
        open(new Intent());
        // Collapses B, giving "A + B", so the next check can tell whether a reload re-expanded it.
        row(2).performClick();
        idle();

        // Row 1 is A's action row; the rename dialog opens pre-filled with the current name.
        tap(row(1), R.id.tv_rename);
        assertEquals("A", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_script_name)).getText().toString());
        // A name of only spaces counts as empty, so the name is trimmed before it is checked.
        typeAndSave(" ");
        assertEquals("Name can't be empty", lastToast());

        tap(row(1), R.id.tv_rename);
        typeAndSave("A");
        // No reload: B stays collapsed.
        assertEquals("A + B", rows());

        tap(row(1), R.id.tv_rename);
        // A real rename reloads the list, and the reload expands every script again, giving "C + B
        // +".
        typeAndSave("C");
        assertEquals("C + B +", rows());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void deleteAsksThenRemovesThatScriptOnly() {
        stored("A", "B", "C");
        open(new Intent());

        // Row 3 is B's action row in "A + B + C +"; Cancel must leave every script in place.
        tap(row(3), R.id.tv_del);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_cancel);
        assertEquals("A + B + C +", rows());

        tap(row(3), R.id.tv_del);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_delete);
        assertEquals("A + C +", rows());
        assertFalse(activity.findViewById(R.id.tv_no_data).isShown());

        // Each pass deletes whichever script is first, through its action row at index 1, until
        // the list is empty and the no-data view returns.
        for (int i = 0; i < 2; i++) {
            tap(row(1), R.id.tv_del);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_delete);
        }
        assertEquals("", rows());
        assertTrue(activity.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void backOpensHomeOnlyWhenStartedFromTheService() {
        // An ACTIVITY_STATUS of SAVE_SCRIPTS, as the bar's scripts button sends, makes Back also
        // open the home screen.
        open(new Intent().putExtra("ACTIVITY_STATUS", "SAVE_SCRIPTS"));
        tap(activity.getWindow().getDecorView(), R.id.iv_back);
        assertTrue(activity.isFinishing());
        assertEquals(HomeScreenActivity.class.getName(), TestDevice.nextStartedActivityName());

        // Opened without the extra, Back only finishes and starts nothing.
        open(new Intent());
        tap(activity.getWindow().getDecorView(), R.id.iv_back);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void saveRunsAfterAShownOrFailingInterstitial() {
        TestDevice.setRunningServices(ServiceViewManager.class);
        ServiceViewManager.actions.add(new ScriptItem());
        open(new Intent());
        // The first save goes through an interstitial that loads and is shown before the script is
        // stored.
        ShadowInterstitialAd.arriveLoads(false);
        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        typeAndSave("A");
        assertTrue(rows().startsWith("A"));

        // The shown ad is spent and the next one has not loaded: Save saves at once.
        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_script_name)).setText("B");
        // Clicked without idling: the dialog must close at once, since no ad is waiting to be
        // shown.
        dialog.findViewById(R.id.tv_save).performClick();
        assertFalse(dialog.isShowing());
        idle();
        assertTrue(rows().contains("B"));

        // The loaded ad this time fails to show, as the test name has it; Save must still store
        // the script.
        ShadowInterstitialAd.arriveLoads(true);
        idle();
        tap(activity.getWindow().getDecorView(), R.id.tv_save_new_script);
        typeAndSave("C");
        assertTrue(rows().contains("C"));
    }
}

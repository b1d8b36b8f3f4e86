/*
 * Robolectric tests for the floating control bar service and the targets it adds as windows.
 * Display preferences set the bar and target look. The bar's buttons add and remove actions in the
 * static ServiceViewManager.actions list and open the other screens. Play sends those actions in
 * turn through ServiceTouchManager.instance, whose dispatched gestures Robolectric records. Both
 * the action list and the instance are static, so they are reset before every test. Windows are
 * read through TestDevice in the order they were added, with the bar always first.
 */
package com.ixdemex.autotap.clicker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.activities.DisplaySettingsActivity;
import com.ixdemex.autotap.clicker.activities.GestureActivity;
import com.ixdemex.autotap.clicker.activities.SaveScriptsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceViewManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Filled only by startTouchService; tests that never start the touch service leave it null.
     */
    private List<GestureDispatch> gestures;

    /**
     * actions and instance are static and would carry targets or a live service over from an
     * earlier test.
     */
    @Before
    public void clearStatics() {
        ServiceViewManager.actions.clear();
        ServiceTouchManager.instance = null;
    }

    /** Starts the accessibility service as HomeScreenActivity does; its dispatched gestures land in gestures. */
    private void startTouchService() {
        // Returns Robolectric's live list, so gestures dispatched later show up in it without
        // fetching it again.
        gestures = shadowOf(Robolectric.buildService(ServiceTouchManager.class).create().startCommand(0, 1).get()).getGesturesDispatched();
    }

    private ServiceController<ServiceViewManager> startViewService() {
        return Robolectric.buildService(ServiceViewManager.class).create().startCommand(0, 1);
    }

    /** Clicks a control of the bar, the first window. */
    private TextView click(int id) {
        TextView control = TestDevice.windows().get(0).findViewById(id);
        control.performClick();
        return control;
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsBarFromDisplaySettingsAndDraggableTargets() {
        // Opacity 5 must give alpha 0.5; style 3 with color 4 picks the third target drawable in
        // blue; target_size 120 sets the target's width in pixels.
        prefs.edit().putInt("CONTROLLER_BAR_OPACITY", 5).putInt("view_type", 1).putInt("TARGET_STYLE", 3)
                .putInt("TARGET_COLOR", 4).putInt("target_size", 120).commit();
        startViewService();
        View bar = TestDevice.windows().get(0);
        assertEquals(0.5f, bar.getAlpha(), 0);
        // With view_type 1 the bar's height is derived from the screen width: (width - 100) / 1.2,
        // cast to an int.
        assertEquals((int) ((app.getResources().getDisplayMetrics().widthPixels - 100) / 1.2), bar.getLayoutParams().height);

        click(R.id.btn_tap);
        click(R.id.btn_swipe);
        // The bar, one target for the tap and two for the swipe's start and end make four windows.
        assertEquals(4, TestDevice.windows().size());
        ImageView swipeEnd = (ImageView) TestDevice.windows().get(3);
        assertEquals(R.drawable.ic_target3_blue, shadowOf(swipeEnd.getDrawable()).getCreatedFromResId());
        assertEquals(120, swipeEnd.getLayoutParams().width);
        long now = SystemClock.uptimeMillis();
        // Dragging the swipe's end target writes its new position into the swipe action's endX and
        // endY.
        swipeEnd.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals("tap", ServiceViewManager.actions.get(0).type);
        assertEquals(200, ServiceViewManager.actions.get(1).endX, 0);
        assertEquals(300, ServiceViewManager.actions.get(1).endY, 0);

        // Remove drops the last action together with both of its targets, leaving the tap and the
        // bar.
        click(R.id.btn_remove);
        assertEquals(1, ServiceViewManager.actions.size());
        assertEquals(2, TestDevice.windows().size());
    }

    @Test
    public void barOpensScreensAndCloseStopsBothServices() {
        ServiceController<ServiceViewManager> service = startViewService();
        click(R.id.btn_scripts);
        Intent scripts = shadowOf(app).getNextStartedActivity();
        assertEquals(SaveScriptsActivity.class.getName(), scripts.getComponent().getClassName());
        assertEquals("SAVE_SCRIPTS", scripts.getStringExtra("ACTIVITY_STATUS"));
        click(R.id.btn_settings);
        Intent display = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplaySettingsActivity.class.getName(), display.getComponent().getClassName());
        assertEquals("DISPLAY", display.getStringExtra("ACTIVITY_STATUS"));
        assertTrue(display.getBooleanExtra("SERVICE_STATUS", false));
        click(R.id.btn_record);
        assertEquals(GestureActivity.class.getName(), TestDevice.nextStartedActivityName());
        // Close stops the touch service first and then the view service itself.
        click(R.id.btn_close);
        assertEquals(ServiceTouchManager.class.getName(), TestDevice.nextStoppedServiceName());
        assertEquals(ServiceViewManager.class.getName(), TestDevice.nextStoppedServiceName());

        // A swipe is added first, so destroy is seen to remove target windows as well as the bar.
        click(R.id.btn_swipe);
        service.destroy();
        assertTrue(TestDevice.windows().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("loadScript")));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("closed_view", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void playDispatchesActionsInOrderAndStopsAfterTheCycles() {
        // Stop mode 3 means a set number of cycles, here 2; the swipe lasts 400 ms and there are
        // 50 ms between gestures.
        prefs.edit().putInt("STOP_MULTI_VALUE", 3).putInt("CYCLE_MULTI_NUMBER", 2).putInt("swipe_duration", 400)
                .putInt("Intervaltime_Multivalue", 50).commit();
        startTouchService();
        startViewService();
        click(R.id.btn_tap);
        click(R.id.btn_swipe);
        assertEquals("Pause", click(R.id.btn_play).getText().toString());
        // The first gesture goes out at once; the next waits the tap's 100 ms plus the 50 ms
        // interval, so nothing arrives at 149 ms and the swipe arrives at 150 ms.
        idleFor(0);
        assertEquals(1, gestures.size());
        idleFor(149);
        assertEquals(1, gestures.size());
        idleFor(1);
        assertEquals(2, gestures.size());
        idleFor(10000);

        // Two cycles of tap and swipe give four gestures, alternating 100 ms and 400 ms, and the
        // bar returns to Play when the cycles end.
        assertEquals(4, gestures.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 0 ? 100 : 400, gestures.get(i).description().getStroke(0).getDuration());
            assertSame(ServiceTouchManager.instance.gestureCallback, gestures.get(i).callback());
        }
        assertEquals("Play", ((TextView) TestDevice.windows().get(0).findViewById(R.id.btn_play)).getText().toString());
    }

    @Test
    public void durationModeStopsWhenTheTimeIsUp() {
        // Stop mode 2 means run for a time, here one second given as hours:minutes:seconds.
        prefs.edit().putInt("STOP_MULTI_VALUE", 2).putString("DURATION_MULTI_TIME", "00:00:01").commit();
        startTouchService();
        startViewService();
        click(R.id.btn_tap);
        click(R.id.btn_play);
        idleFor(10000);
        // A tap every 100 + 100 ms: at 0, 200, 400, 600 and 800 ms.
        assertEquals(5, gestures.size());
    }

    @Test
    public void pauseStopsAtOnceAndPlayPlaysAgain() {
        startTouchService();
        startViewService();
        click(R.id.btn_tap);
        click(R.id.btn_play);
        idleFor(0);
        // Pausing cancels the pending next gesture at once, so nothing more is sent over the next
        // ten seconds.
        assertEquals("Play", click(R.id.btn_play).getText().toString());
        idleFor(10000);
        assertEquals(1, gestures.size());
        // Play starts again from the first action and sends it without delay.
        click(R.id.btn_play);
        idleFor(0);
        assertEquals(2, gestures.size());
    }

    @Test
    public void playWithoutActionsOrAccessibilityServiceDispatchesNothingAndSaysWhy() {
        startViewService();
        click(R.id.btn_tap);
        // Without ServiceTouchManager.instance, Play toasts and the button stays on Play.
        assertEquals("Play", click(R.id.btn_play).getText().toString());
        assertEquals("Enable the accessibility service", ShadowToast.getTextOfLatestToast());
        idleFor(10000);

        startTouchService();
        // The touch service is running now but no actions remain, so the second refusal has a
        // different reason.
        click(R.id.btn_remove);
        click(R.id.btn_play);
        assertEquals("Add a target first", ShadowToast.getTextOfLatestToast());
        idleFor(10000);
        assertTrue(gestures.isEmpty());
    }

    @Test
    public void loadScriptBroadcastRestoresASavedScript() {
        startViewService();
        click(R.id.btn_tap);
        click(R.id.btn_swipe);
        Path path = new Path();
        path.moveTo(10, 20);
        path.lineTo(60, 90);
        // A path recorded on the gesture screen becomes a path action when main_communication is
        // broadcast.
        GestureActivity.gesturePaths.add(path);
        app.sendBroadcast(new Intent("main_communication"));
        idleFor(0);
        // SaveScriptsActivity.saveNewScript's form.
        String script = new Gson().toJson(new ArrayList<>(ServiceViewManager.actions));
        // Leaves only the tap, so the load below has to replace the list rather than add to it.
        click(R.id.btn_remove);
        click(R.id.btn_remove);

        app.sendBroadcast(new Intent("loadScript").putExtra("SCRIPT", script));
        idleFor(0);
        // The loaded list equals the saved JSON, with the path action third, and five windows: the
        // bar plus one, two and one targets.
        assertEquals(script, new Gson().toJson(ServiceViewManager.actions));
        assertEquals("path", ServiceViewManager.actions.get(2).type);
        assertEquals(5, TestDevice.windows().size());
    }
}

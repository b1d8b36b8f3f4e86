/*
 * Runs one gesture end to end. It starts the touch and view services, opens the gesture recorder
 * and feeds a drawn stroke as 21 touch events. It then checks that the stroke becomes one entry in
 * GestureActivity.gesturePaths, is saved under "gesturepath" and is queued as a "path" action in
 * ServiceViewManager.actions. Pressing play on the overlay bar must then make the accessibility
 * service dispatch one stroke, which starts where the drawing started. The static lists are
 * cleared first because they are shared across tests.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

    @Test
    public void drawnGestureBecomesAPathActionThatPlays() {
        // Both lists are static, so entries left by an earlier test would shift the indexes
        // checked below.
        ServiceViewManager.actions.clear();
        GestureActivity.gesturePaths.clear();
        // Cycle mode with one cycle, so one press of play dispatches one gesture.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("STOP_MULTI_VALUE", 3).putInt("CYCLE_MULTI_NUMBER", 1).commit();
        // Holds the touch service's list of dispatched gestures, read again after play.
        List<GestureDispatch> gestures = shadowOf(Robolectric.buildService(ServiceTouchManager.class).create()
                .startCommand(0, 1).get()).getGesturesDispatched();
        Robolectric.buildService(ServiceViewManager.class).create().startCommand(0, 1);
        GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().get();

        // The user draws a stroke from (20, 20) to (220, 80).
        View overlay = activity.findViewById(R.id.gestureOverlayView);
        long start = SystemClock.uptimeMillis();
        // i runs from 0 to 20: DOWN at 0, UP at 20, MOVE in between. The point steps 10 in x and 3
        // in y every 10 ms, so it ends at (220, 80) after 200 ms.
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, 20 + i * 10, 20 + i * 3, 0));
        }
        // Lets the overlay finish recognising the stroke and the screen save it before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, GestureActivity.gesturePaths.size());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("gesturepath", null));
        assertEquals("path", ServiceViewManager.actions.get(0).type);

        // The bar is the first window; the path plays from where it was drawn, in swipe_duration ms.
        TestDevice.windows().get(0).findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, gestures.size());
        GestureDescription.StrokeDescription stroke = gestures.get(0).description().getStroke(0);
        // 300 is the stroke duration the service uses for this path.
        assertEquals(300, stroke.getDuration());
        RectF bounds = new RectF();
        // The bounds of the played path show where it was placed: its left and top match the drawn
        // start at (20, 20).
        stroke.getPath().computeBounds(bounds, true);
        assertEquals(20, bounds.left, 0);
        assertEquals(20, bounds.top, 0);
        assertTrue(bounds.right > 200);
    }
}

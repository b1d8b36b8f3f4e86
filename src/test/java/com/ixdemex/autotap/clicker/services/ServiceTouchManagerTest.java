/*
 * Robolectric tests for the accessibility touch service and its static gesture builders. Starting
 * the service publishes it through a static instance along with a gesture callback. The tap, swipe
 * and path builders must each return a single stroke that starts at time 0 and covers the expected
 * area.
 */
package com.ixdemex.autotap.clicker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTouchManagerTest {

    @Test
    public void startCommandPublishesInstanceAndCallback() {
        // Only startCommand, not create alone, is expected to set instance and gestureCallback,
        // which ServiceViewManager later uses to dispatch gestures.
        ServiceTouchManager service = Robolectric.buildService(ServiceTouchManager.class).create().startCommand(0, 1).get();
        assertSame(service, ServiceTouchManager.instance);
        assertNotNull(service.gestureCallback);
    }

    @Test
    public void buildersGiveOneStrokeOfThePathAndDuration() {
        // A tap is a single point held for 100 ms, whatever the third argument is, so its bounds
        // collapse to the point (5, 6).
        assertStroke(ServiceTouchManager.createTapGesture(5, 6, 1), 100, new RectF(5, 6, 5, 6));
        assertStroke(ServiceTouchManager.createSwipeGesture(10, 20, 110, 220, 400), 400, new RectF(10, 20, 110, 220));
        Path path = new Path();
        path.moveTo(1, 2);
        path.lineTo(30, 40);
        path.lineTo(50, 10);
        // The path is used as given, so its bounds are the extremes of all its points: x from 1 to
        // 50, y from 2 to 40.
        assertStroke(ServiceTouchManager.createPathGesture(1, 2, 250, path), 250, new RectF(1, 2, 50, 40));
    }

    /**
     * Checks a gesture for a single stroke starting at 0, then the stroke's duration and the exact
     * bounds of its path.
     */
    private void assertStroke(GestureDescription gesture, long duration, RectF bounds) {
        assertEquals(1, gesture.getStrokeCount());
        assertEquals(0, gesture.getStroke(0).getStartTime());
        assertEquals(duration, gesture.getStroke(0).getDuration());
        RectF actual = new RectF();
        gesture.getStroke(0).getPath().computeBounds(actual, true);
        assertEquals(bounds, actual);
    }
}

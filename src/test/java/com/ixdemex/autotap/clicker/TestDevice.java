/*
 * Static helpers over Robolectric's shadows of the application: settings written to the content
 * resolver, the overlay flag, the ActivityManager running-service list, the window manager's added
 * views, and the queues of started activities and of started or stopped services. The next*
 * readers take intents off those queues, so each intent is returned once. Launcher's settle drains
 * the same queues, so mixing the two changes what each one sees.
 */
package com.ixdemex.autotap.clicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.ixdemex.autotap.clicker.services.ServiceTouchManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The device state the tests and the Launcher set up on Robolectric's device, and what they read
 * back from it: permissions, running services, the windows shown and what the app started.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /** Grants the overlay permission and turns on the app's accessibility service, ServiceTouchManager. */
    public static void grantOverlayAndAccessibility() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's settings shadow answers Settings.canDrawOverlays from this flag.
        ShadowSettings.setCanDrawOverlays(true);
        // Both entries are needed: the global enabled flag and the component list, written as
        // package/class.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ServiceTouchManager.class.getName());
    }

    /** Lists these services as running in ActivityManager.getRunningServices; none given lists none. */
    public static void setRunningServices(Class<?>... services) {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh list replaces the previous one on every call, so calling with no classes empties
        // it.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            // Uses the app's package and the class's full name, the same form the app's component
            // names take.
            info.service = new ComponentName(app, service);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The views added to the window manager (the services' overlays), oldest first. */
    public static List<View> windows() {
        // Takes the shadow of the application's window manager and returns the views it recorded.
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The class name of the next activity the app started, or null when it started none. */
    public static String nextStartedActivityName() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The class name of the next service the app started. */
    public static String nextStartedServiceName() {
        // Needs a started service not yet consumed, since the result is used directly; each call
        // takes one from the queue, so two starts need two calls.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    /** The class name of the next service the app stopped. */
    public static String nextStoppedServiceName() {
        // Needs a stopped service not yet consumed; each call takes one intent from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName();
    }
}

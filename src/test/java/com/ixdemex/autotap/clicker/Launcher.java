/*
 * Drives the app the way a device would: it creates the manifest's providers, opens the first
 * activity, then applies each input step and settles after every action. settle advances the main
 * looper, starts or stops the services the app asked for, and prints overlays, the dialog or the
 * screen. It then follows any activity started inside the app's own package, recursing through
 * open. services holds the live service instances by class name and is copied into the
 * running-services list after each change; current is the screen that steps and find fall back on.
 */
package com.ixdemex.autotap.clicker;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdemex.autotap.clicker.services.ServiceTouchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, the way Android starts it, and prints what each screen
 * shows. Run it as the README says:
 * mvn -q test -Dtest=Launcher [-Dscreen=HomeScreenActivity] [-Dgrant=true] [-Dinput=id,id=text,...]
 * screen starts that activity instead of the launcher one; grant marks the overlay permission and
 * the accessibility service as granted; input taps the views with those ids (or types text into
 * them) one after another, on the open dialog first, then on the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, so a second start of a running service neither recreates it nor
     * delivers another start command.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Null until open runs; input steps are skipped while it is null.
     */
    private Activity current;

    @Test
    public void launch() throws Exception {
        // Android creates the manifest's content providers when the process starts.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // create(provider) passes the ProviderInfo from the manifest, so each provider is set
            // up with its declared entry.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Runs before the first activity opens, so that screen already sees the grants.
        if (Boolean.getBoolean("grant")) TestDevice.grantOverlayAndAccessibility();
        String screen = System.getProperty("screen", "");
        // An empty screen uses the manifest's launcher intent; otherwise the name is resolved
        // under the app's activities package, for example -Dscreen=HomeScreenActivity opens
        // <package>.activities.HomeScreenActivity.
        Intent intent = screen.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, app.getPackageName() + ".activities." + screen);
        open(intent);
        // An unset input splits into one empty string, which the check below skips.
        for (String step : System.getProperty("input", "").split(",")) {
            if (step.isEmpty() || current == null) continue;
            // The limit of 2 keeps later = signs in the text: name=a=b types a=b into name.
            String[] parts = step.split("=", 2);
            // find gives null both for unknown ids and for views not shown, so such a step is only
            // reported.
            View view = find(parts[0]);
            System.out.println("> " + step + (view == null ? "   (no such view shown)" : ""));
            // Text is typed only into a TextView; a step with text on any other view, or a
            // TextView step without text, falls through to a tap.
            if (view instanceof TextView && parts.length == 2) ((TextView) view).setText(parts[1]);
            else if (view != null) {
                // A tap on a label reaches the nearest clickable row around it, as on a device.
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            }
            // Each step settles before the next, so a step can target a view that the previous
            // step's screen or dialog just showed.
            settle();
        }
    }

    private void open(Intent intent) throws Exception {
        // Extras print as null when the intent carries none.
        System.out.println("== start " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation to visible, so its decor view exists when
        // print walks it.
        current = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    /** Runs the main looper past the timers, then shows the screen, the toasts and what it started. */
    private void settle() throws Exception {
        // Eight seconds of looper time lets posted delays up to that length fire, such as a screen
        // timer; longer delays stay pending.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(8));
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Cleared so the same toast is not printed again on the next settle.
        ShadowToast.reset();
        // Starts are drained before stops, so a service started and stopped in one step is created
        // and then destroyed.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) runService(service, true);
        while ((service = shadowOf(app).getNextStoppedService()) != null) runService(service, false);
        // Runs what the services posted while being created, before the windows are read.
        shadowOf(app.getMainLooper()).idle();
        for (View view : TestDevice.windows()) {
            // Activity windows are printed as screens below; here only the services' overlays.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Only overlay windows are printed; x,y is the position their service gave them.
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) print("overlay at " + params.x + "," + params.y, view, "");
        }
        Service touch = services.get(ServiceTouchManager.class.getName());
        // Counts every gesture the accessibility service has dispatched since it was created, not
        // just this step's.
        if (touch != null) System.out.println("gestures dispatched: " + shadowOf((AccessibilityService) touch).getGesturesDispatched().size());
        // A showing dialog is printed in place of the activity beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print("dialog", dialog.getWindow().getDecorView(), "");
        else if (!current.isFinishing()) print("screen " + current.getClass().getSimpleName(), current.getWindow().getDecorView(), "");
        else System.out.println(current.getClass().getSimpleName() + " finished");
        // Only one started activity is taken per settle; opening it settles again, which picks up
        // any further ones.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents with no component, or aimed at another package, are only printed, never opened.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            open(next);
        } else if (next != null) {
            System.out.println("opens outside the app: " + next);
        }
    }

    /** Starts or stops a service as the system does, and lists it as running while it runs. */
    private void runService(Intent intent, boolean start) throws Exception {
        String name = intent.getComponent().getClassName();
        System.out.println((start ? "service started: " : "service stopped: ") + name);
        // A service is built only once per class name; a repeated start is just printed. A stop
        // for a service never started is likewise only printed.
        if (start && !services.containsKey(name)) {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            // No flags and start id 1, as for a first start.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.put(name, service);
        } else if (!start && services.containsKey(name)) {
            services.remove(name).onDestroy();
        }
        // Rewritten after every change, so code that reads running services through
        // ActivityManager sees exactly the live ones.
        TestDevice.setRunningServices(services.values().stream().map(Object::getClass).toArray(Class<?>[]::new));
    }

    private View find(String idName) {
        // getIdentifier returns 0 for an unknown name, and 0 skips the screen and window searches
        // below.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its views win over views with the same id on the
        // screen beneath.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && id != 0) view = current.findViewById(id);
        // Then each added window in turn, oldest first.
        for (int i = 0; view == null && id != 0 && i < TestDevice.windows().size(); i++) {
            view = TestDevice.windows().get(i).findViewById(id);
        }
        // isShown needs the view and all its ancestors visible and attached, so a hidden view
        // counts as absent.
        return view != null && view.isShown() ? view : null;
    }

    private void print(String title, View view, String indent) {
        // The root is always printed; a hidden child is skipped together with its whole subtree.
        if (!indent.isEmpty() && view.getVisibility() != View.VISIBLE) return;
        if (indent.isEmpty()) System.out.println("-- " + title);
        // Only ids with the app's package byte 0x7f are named; framework ids and ids from
        // View.generateViewId print none.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        // Views with no id name and no text are not printed, but their children still are, so the
        // output keeps only labelled views.
        if (!id.isEmpty() || !text.isEmpty() || indent.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            // Each level indents its children by two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(title, ((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Tests the permission screen. Allow first asks for overlay permission through
 * startActivityForResult with request code 777. Once overlay is granted and the screen resumes,
 * allow opens the accessibility settings, pointed at the ServiceTouchManager component. If both
 * permissions are already granted at launch, the button is disabled and a success dialog appears.
 * Its start button shows the interstitial loaded in onCreate and then opens home, and it must
 * still reach home when the ad fails to show. The controller is kept so a test can pause and
 * resume the screen, which is when it re-reads permission state.
 */
package com.ixdemex.autotap.clicker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.ShadowInterstitialAd;
import com.ixdemex.autotap.clicker.TestDevice;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckPermActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allowAsksOverlayThenAccessibility() {
        // The controller is kept, not only the activity, so later steps can drive pause and
        // resume.
        ActivityController<CheckPermActivity> controller = Robolectric.buildActivity(CheckPermActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        controller.get().findViewById(R.id.btn_allow_perms).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // 777 is the request code that the result delivered below must match.
        assertEquals(777, request.requestCode);

        // Overlay is granted before the result arrives, so the result handler and the following
        // resume both see it as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        // Pausing and resuming makes the screen look at permissions again; only then does the next
        // tap move on to accessibility.
        controller.pause().resume();
        controller.get().findViewById(R.id.btn_allow_perms).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // The key carries the flattened "package/class" name of the touch service, e.g. the
        // package name, a slash and ServiceTouchManager's class name.
        assertEquals(app.getPackageName() + "/" + ServiceTouchManager.class.getName(),
                settings.getStringExtra(":settings:fragment_args_key"));
    }

    @Test
    public void refusedOverlayToastsPermissionDenied() {
        ActivityController<CheckPermActivity> controller = Robolectric.buildActivity(CheckPermActivity.class).setup();
        controller.get().findViewById(R.id.btn_allow_perms).performClick();
        ShadowActivity shadow = shadowOf(controller.get());
        // Overlay is still not granted here, so a cancelled result leads to the denial toast.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // A denial does not block the button: after resume the next tap asks for overlay again.
        controller.get().findViewById(R.id.btn_allow_perms).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void bothGrantedShowsSuccessDialogWhoseButtonOpensHome() {
        // Both grants are made before the activity is built, so onCreate already sees them and
        // goes straight to the success state.
        TestDevice.grantOverlayAndAccessibility();
        CheckPermActivity activity = Robolectric.buildActivity(CheckPermActivity.class).setup().get();
        // Nothing is left to ask for, so allow is disabled.
        assertFalse(activity.findViewById(R.id.btn_allow_perms).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_start).performClick();
        // The interstitial loaded in onCreate is shown first; home opens once it is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(HomeScreenActivity.class.getName(), TestDevice.nextStartedActivityName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class, instrumentedPackages = ShadowInterstitialAd.PACKAGE)
    public void anInterstitialThatFailsToShowStillOpensHome() {
        TestDevice.grantOverlayAndAccessibility();
        CheckPermActivity activity = Robolectric.buildActivity(CheckPermActivity.class).setup().get();
        // Delivers the pending interstitial load with the flag that, going by this test's name,
        // makes showing it fail. Home must still open after that failure.
        ShadowInterstitialAd.arriveLoads(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeScreenActivity.class.getName(), TestDevice.nextStartedActivityName());
        assertTrue(activity.isFinishing());
    }
}

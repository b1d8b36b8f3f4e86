/*
 * Guides the user through granting two permissions, drawing over other apps and the touch
 * accessibility service, and then moves on to the home screen. Each resume reads both grants again
 * and updates the two done icons, the two boolean fields and the allow button. The button asks for
 * whichever grant is still missing, overlay first. Once both are granted, a non-cancelable success
 * dialog appears. Its start action shows the preloaded interstitial if one is ready, and the home
 * screen opens after that ad closes, or at once when none is loaded. The app-open ad is held back
 * from onStart until the interstitial is dismissed or the activity is destroyed.
 */
package com.ixdemex.autotap.clicker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.utils.CustomAppUtils;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class CheckPermActivity extends AppCompatActivity {

    Button allowPermsButton;
    ImageView overlayDoneIcon, accessibilityDoneIcon;
    /**
     * Grant flags written by onResume, onActivityResult and refreshPermissionState and read by
     * onAllowClick to choose the next request; they start false and are only ever set to true or
     * false.
     */
    Boolean overlayGranted = false, accessibilityGranted = false;
    /**
     * Holds the last loaded interstitial, or null while none has loaded or after a load failed;
     * onSuccessDialogContinue treats null as no ad and opens the home screen directly.
     */
    private InterstitialAd interstitialAd;


    private void loadInterstitialAd() {
        // Create the InterstitialAd and set it up.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id is read from the remote config key, with the string resource passed as
        // the fallback value.
        InterstitialAd.load(this, RemoteConfigPrefs.getInstance().getString2(this, "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_PERMISSIONS", getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_PERMISSIONS_ACTIVITY_UNIT_ID)), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // With the field cleared, the dialog's start action skips the ad and goes
                        // straight to the home screen.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAdP) {
                        // The content callback is attached as soon as an ad arrives, so every
                        // loaded ad, including one requested again after a dismissal, opens the
                        // home screen when it closes.
                        interstitialAd = interstitialAdP;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // This undoes the setShowOnStart(false) from onStart before
                                // leaving. A fresh ad is requested, and the home screen opens only
                                // after the ad closes.
                                if (CustomAppUtils.getAppOpenManager() != null) {
                                    CustomAppUtils.getAppOpenManager().setShowOnStart(true);
                                }
                                loadInterstitialAd();
                                openHomeScreen();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show: the dialog is
                                // gone already, so this goes on as a dismissal does.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Below API 23 the overlay permission is granted at install and Settings.canDrawOverlays does
     * not exist, so true is returned; from API 23 on the system is asked.
     */
    private Boolean checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * Handles only the accessibility half: it sets accessibilityGranted and its icon from the
     * secure settings, disables the button while the service is on, and shows a toast reminder
     * every time it is off. onResume then sets the button's enabled state again from both flags.
     */
    private void refreshPermissionState() {
        if (isAccessibilityServiceEnabled(getApplicationContext())) {
            accessibilityGranted = true;
            accessibilityDoneIcon.setVisibility(View.VISIBLE);
            allowPermsButton.setEnabled(false);
        } else {
            accessibilityGranted = false;
            accessibilityDoneIcon.setVisibility(View.INVISIBLE);
            allowPermsButton.setEnabled(true);
            Toast.makeText(this, "Start accessability service to access given features!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each tap asks for one grant only, the overlay before accessibility; when both are granted
     * the tap does nothing.
     */
    private void onAllowClick(View v) {
        if (!overlayGranted) {
            requestOverlayPermission();
        } else if (!accessibilityGranted) {
            openAccessibilitySettings();
        }
    }

    /**
     * With an ad loaded, the home screen opens later from the ad's dismiss or show-failure
     * callback; without one it opens at once.
     */
    private void onSuccessDialogContinue(Dialog dimmed_dialog, View v) {
        dimmed_dialog.dismiss();
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            openHomeScreen();
        }
    }

    /**
     * The most recently created success dialog, kept so showSuccessDialog can tell whether one is
     * still on screen.
     */
    private Dialog successDialog;

    /**
     * The dialog is not cancelable, so the start action is the only way out. Its width is 90% of
     * the visible frame, so a 1080 px frame gives 972 px. While one is open, no second one is
     * shown.
     */
    private void showSuccessDialog() {
        if (successDialog != null && successDialog.isShowing()) {
            return;
        }
        final Dialog dimmed_dialog = new Dialog(this);
        successDialog = dimmed_dialog;
        dimmed_dialog.setContentView(R.layout.dialog_builder_success_perm);
        dimmed_dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dimmed_dialog.setCancelable(false);
        Rect displayRectangle = new Rect();
        Window window = dimmed_dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawable(null);
            // The int cast truncates the computed width, so a 1079 px frame gives 971 px rather
            // than 971.1.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
            lp.width = (int) (displayRectangle.width() * 0.9f);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView startAction = dimmed_dialog.findViewById(R.id.tv_start);
        // The lambda captures this particular dialog, so the start action dismisses the instance
        // it belongs to.
        startAction.setOnClickListener((v) -> { this.onSuccessDialogContinue(dimmed_dialog, v); });
        dimmed_dialog.show();
    }

    /**
     * finish takes this screen off the back stack, so pressing back on the home screen does not
     * return here.
     */
    private void openHomeScreen() {
        Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tries a custom action string first and falls back to the standard accessibility settings
     * when no activity resolves it. Any exception from startActivity is ignored, so the user stays
     * on this screen.
     */
    private void openAccessibilitySettings() {
        Intent intent = new Intent("com.samsung.accessibility.installed_service");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        Bundle args = new Bundle();
        // The package/service-class string is passed both as a top-level extra and inside the
        // show-fragment-args bundle under the settings fragment key; getName matches the canonical
        // name used in isAccessibilityServiceEnabled for a top-level class.
        String componentName = getPackageName() + "/" + ServiceTouchManager.class.getName();
        args.putString(":settings:fragment_args_key", componentName);
        intent.putExtra(":settings:fragment_args_key", componentName);
        intent.putExtra(":settings:show_fragment_args", args);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains this package/service-class string, compared
     * without regard to case. A missing setting leaves the flag at 0, and a null list gives false.
     * For example, "a/b.X:" followed by the matching entry splits into two entries, and the loop
     * returns true on the second.
     */
    protected boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        String componentName = context.getPackageName() + "/" + ServiceTouchManager.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("PermissionActivity", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("PermissionActivity", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("PermissionActivity", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("PermissionActivity", "-------------- > accessibilityService :: " + accessibilityService + " " + componentName);
                    if (accessibilityService.equalsIgnoreCase(componentName)) {
                        Log.v("PermissionActivity", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("PermissionActivity", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 777 is the request code used by requestOverlayPermission. Only the permission itself is
        // checked; resultCode is ignored. onResume, which runs next, reads the permission again
        // and updates the icon.
        if (requestCode == 777) {
            Boolean granted = true;
            if (!checkOverlayPermission()) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                granted = false;
            }
            overlayGranted = granted;
        }

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_perm);
        allowPermsButton = findViewById(R.id.btn_allow_perms);
        overlayDoneIcon = findViewById(R.id.iv_overlay_done);
        accessibilityDoneIcon = findViewById(R.id.iv_accessability_done);
        // The ad is requested as soon as the screen is created, so it may already be loaded by the
        // time both permissions are granted.
        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the app-open ad that onStart held back, covering the case where this screen
        // ends without an interstitial being dismissed.
        if (CustomAppUtils.getAppOpenManager() != null) {
            CustomAppUtils.getAppOpenManager().setShowOnStart(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both grants are read again on every resume because the user may change them in system
        // settings while this screen is paused.
        Boolean granted = checkOverlayPermission();
        refreshPermissionState();
        if (!granted) {
            overlayGranted = false;
            overlayDoneIcon.setVisibility(View.INVISIBLE);
        } else {
            overlayGranted = true;
            overlayDoneIcon.setVisibility(View.VISIBLE);
        }
        // While both permissions hold, the success dialog is shown on every resume, unless it is
        // still open.
        if (overlayGranted && accessibilityGranted) {
            // Tints the button background with the done color; SRC_IN keeps the drawable's shape
            // and replaces its colors.
            allowPermsButton.getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.permission_done), PorterDuff.Mode.SRC_IN));
            allowPermsButton.setEnabled(false);
            showSuccessDialog();
        } else {
            allowPermsButton.setEnabled(true);
        }
        // The listener is set again on each resume, and each new lambda replaces the one before
        // it.
        allowPermsButton.setOnClickListener((v) -> { this.onAllowClick(v); });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Holds back the app-open ad while this screen is visible; the interstitial's dismissal or
        // onDestroy turns it back on.
        if (CustomAppUtils.getAppOpenManager() != null) {
            CustomAppUtils.getAppOpenManager().setShowOnStart(false);
        }
    }

    public void requestOverlayPermission() {
        // The package: URI opens the overlay setting for this app alone, and the result returns to
        // onActivityResult under 777.
        String packageName = "package:" + getPackageName();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(packageName));
        startActivityForResult(intent, 777);
    }
}

/*
 * Lets the user set how the auto-tap target looks (five styles, six colors and a size), how opaque
 * the controller bar is and how large the floating menu is, with live previews, and writes the
 * choices to the default SharedPreferences only when a save path runs. onCreate builds every
 * control from the stored values, loads ads according to a remote-config priority, and stops the
 * touch and view services if the view service is running. The exit paths start both services again
 * when the launching intent said they were running and the view service is not running already.
 * Whether the start-service button is visible serves as the unsaved-changes flag that the back
 * button checks. Save, start and back requests wait for an interstitial when one is loaded, and
 * the pendingExit and interstitialPending flags tell the interstitial's dismissal callback whether
 * to exit or to save; with no interstitial the request runs at once.
 */
package com.ixdemex.autotap.clicker.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;
import com.ixdemex.autotap.clicker.utils.CustomAppUtils;
import com.ixdemex.autotap.clicker.utils.NetworkUtils;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields hold both the pending edits and the flags that link the ad callbacks to the exit logic;
 * edited values reach preferences only through saveSettingsAndExit.
 */
public class DisplaySettingsActivity extends AppCompatActivity {
    private Context context;
    private SeekBar opacitySeekBar;
    /**
     * Opacity level from 4 to 10: the opacity seek bar's progress 0–6 plus 4. The preview uses
     * level / 10, so the stored default 10 gives alpha 1.0 and progress 0 gives 0.4.
     */
    private int controllerOpacity;
    private SeekBar targetSizeSeekBar;
    /**
     * Target side length in pixels from 80 to 160: the size seek bar's progress 0–80 plus 80. A
     * stored value of 100 sets the bar to 20.
     */
    private int targetSize;

    private InterstitialAd interstitialAd;
    private AdView adBannerView;
    private FrameLayout adPlaceholder;
    private NativeAdLayout nativeAdLayout;
    private TextView showingAdLabel;
    private Handler handler;
    private TextView startServiceButton;
    private TextView saveChangesButton;
    private ImageView backButton;
    /**
     * Set by onBackPressed while an interstitial is about to show; the dismissal callback then
     * exits without saving. It is checked before interstitialPending.
     */
    private boolean pendingExit;
    /**
     * Value of the ACTIVITY_STATUS extra from the launching intent or a later one; only "DISPLAY"
     * has an effect, which is to set fromDisplay.
     */
    private String activityStatus;
    /**
     * Shows the interstitial. The save, start and back paths post it with a 1 s delay, and
     * onDestroy removes it so it cannot run after the screen is gone.
     */
    private Runnable showAdRunnable;
    /**
     * Remote-config choice of ad set: "0" AdMob native, "1" AdMob banner, "2" Facebook native; any
     * other non-empty value loads no ads. Each of the three also loads the AdMob interstitial when
     * the ads SDK is initialized.
     */
    private String adsPriority = "0";
    /**
     * Comes from the SERVICE_STATUS extra. When it is true, each exit path starts the touch and
     * view services again, since onCreate may have stopped them.
     */
    private boolean serviceRunning;
    /**
     * Set when a save or start request waits for the interstitial; the dismissal callback clears
     * it and saves.
     */
    private boolean interstitialPending;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    private ShimmerFrameLayout shimmerContainer;
    private ImageView colorBlack;
    private ImageView colorOrange;
    private ImageView colorPurple;
    private ImageView colorGreen;
    private ImageView colorBlue;
    private ImageView colorRed;
    private ImageView styleOne;
    private ImageView styleTwo;
    private ImageView styleThree;
    private ImageView styleFour;
    private ImageView styleFive;
    /**
     * Selected style, 1 to 5; 1 is also the default read from preferences.
     */
    private int targetStyle = 1;
    /**
     * Selected color index, 0 to 5 in the swatch order black, orange, purple, green, blue, red. A
     * value outside this range leaves the preview image unchanged.
     */
    private int targetColor = 0;
    private ImageView viewImage;
    /**
     * True when the screen was opened with ACTIVITY_STATUS "DISPLAY". Exits then open the home
     * screen and close the task's activities instead of only finishing this one.
     */
    private boolean fromDisplay;
    private ImageView targetImage;
    /**
     * Custom floating menu size taken from the custom seek bar and saved as view_size. It starts
     * at the stored value, or 550.
     */
    private int viewSize;
    /**
     * Index 0–5 of the floating menu icon, saved under both floating_size and view_progress. Small
     * sets 0, medium 2 and large 5, while custom takes it from updateViewSizeIcon.
     */
    private int floatingMenuIndex;
    /**
     * Selected size option: 0 small, 1 medium, 2 large (the default), 3 custom. It matches the
     * view_type preference read in updateViewTypeSelection.
     */
    private int viewType = 2;
    private LinearLayout.LayoutParams targetLayoutParams;
    private LinearLayout.LayoutParams viewLayoutParams;
    private SeekBar customSizeSeekBar;
    private TextView indicatorCustom;
    private TextView indicatorSmall;
    private TextView indicatorMedium;
    private TextView indicatorLarge;
    private ConstraintLayout nativeAdContent;
    private RadioButton radioCustom;
    private RadioButton radioSmall;
    private RadioButton radioMedium;
    private RadioButton radioLarge;
    /**
     * Alternating flag shared by the custom size seek bar and the four size radio handlers. Each
     * event flips it, and only the events that find it true reveal the save buttons. Because it
     * starts false, the first event only arms it, so one event raised by code, such as a
     * setChecked call in updateViewTypeSelection, need not mark the screen as changed.
     */
    private boolean showSaveButtons;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Guards stopServicesOnLaunch against running again within one second; resetServiceToggle
     * clears it.
     */
    private boolean serviceToggleAllowed = true;
    /**
     * Screen width in pixels minus 100, the base for the preset menu sizes: small is this value ÷
     * 1.5, medium ÷ 1.2, and large uses the full value.
     */
    private int screenWidth;
    /**
     * Label colors for the size indicators: the selected option's label gets colorPrimary and the
     * others get instructionColor. Both are read in onCreate before initViews uses them.
     */
    int colorPrimary, instructionColor;
    private Intent intent;

    /**
     * Save choice of the discard dialog. With an interstitial loaded, it shows the label and then
     * the ad after a second, and the dismissal callback sees interstitialPending and saves.
     * Without an interstitial it saves at once. If an ad is loaded but the activity is finishing,
     * nothing runs and the flag stays set.
     */
    private void onSaveDialogClicked(Dialog dialog, View view) {
        dialog.dismiss();
        interstitialPending = true;
        if (interstitialAd != null) {
            if (!isFinishing()) {
                showingAdLabel.setVisibility(View.VISIBLE);
                handler.postDelayed(showAdRunnable, 1000L);
            }
        } else {
            interstitialPending = false;
            saveSettingsAndExit();
        }
    }

    /**
     * Discard choice: leaves the preferences as they were and exits the same way a save does,
     * without showing an ad.
     */
    private void onDiscardDialogClicked(Dialog dialog, View view) {
        dialog.dismiss();
        // Start the services that onCreate may have stopped, unless the view service is already
        // running again.
        if (serviceRunning) {
            Intent serviceIntent = new Intent(this, ServiceTouchManager.class);
            if (!isServiceRunning(ServiceViewManager.class)) {
                startService(serviceIntent);
                startService(new Intent(this, ServiceViewManager.class));
            }
        }
        if (fromDisplay) {
            startHomeActivity();
        } else {
            finish();
        }
    }

    /**
     * Posted one second after stopServicesOnLaunch runs, which reopens its guard.
     */
    private void resetServiceToggle() {
        serviceToggleAllowed = true;
    }

    /**
     * Opens the home screen and closes this activity together with the activities below it in the
     * task that share its affinity, so back does not return here.
     */
    private void startHomeActivity() {
        startActivity(new Intent(context, HomeScreenActivity.class));
        finishAffinity();
    }

    /**
     * Loads the banner into the layout's banner view, taking the unit ID from remote config with
     * the string resource as fallback. The banner becomes visible only in onAdLoaded. The other
     * events are ignored, so a failure leaves the banner as the layout set it.
     */
    private void loadAdmobBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adBannerView.setAdUnitId(RemoteConfigPrefs.getInstance().getString2(context,
                "KEY_AD_ID_ADMOB_BANNER_DISPLAY_SETTINGS",
                context.getResources().getString(R.string.ADMOB_BANNER_DISPLAY_SETTINGS)));
        adBannerView.loadAd(adRequest);
        adBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdLoaded() {
                adBannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Loads the Facebook native ad for priority "2". The shimmer placeholder started by
     * loadAdsByPriority is stopped and hidden on both success and error.
     */
    private void loadFacebookNative() {
        facebookNativeAd = new NativeAd(context,
                context.getResources().getString(R.string.FB_ADVANCED_NATIVE_DISPLAY_SETTINGS));
        facebookAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("myad", "onError " + adError.getErrorMessage());
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("myad", "onAdLoaded ");
                // Ignores a callback for an ad object that is not the one currently held in the
                // field.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }
                inflateFacebookNativeAd(facebookNativeAd);
                shimmerContainer.stopShimmer();
                shimmerContainer.hideShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The listener is attached through the load config, so it receives this load's callbacks.
        NativeAd.NativeLoadAdConfig loadAdConfig = facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build();
        facebookNativeAd.loadAd(loadAdConfig);
    }

    /**
     * Loads the AdMob interstitial with a unit ID from remote config. The ad is held in
     * interstitialAd until it is shown. A failed load sets the field to null, so the save, start
     * and back paths then act at once instead of waiting.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,
                RemoteConfigPrefs.getInstance().getString2(context,
                        "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_DISPLAY_SETTINGS",
                        context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_DISPLAY_SETTINGS_UNIT_ID)),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        // The full-screen callback attached here drives everything that happens
                        // after the ad closes.
                        interstitialAd = interstitial;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // An ad that cannot show goes on as a dismissed one, so the
                                // pending save or exit runs.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Turns the app-open manager's show-on-start back on;
                                // showInterstitialAd turned it off before showing.
                                if (CustomAppUtils.getAppOpenManager() != null) {
                                    CustomAppUtils.getAppOpenManager().setShowOnStart(true);
                                }
                                // Starts loading a fresh interstitial, since a shown one cannot be
                                // shown again; the new ad is stored when its load completes.
                                loadInterstitial();
                                // A back-press exit takes precedence over a pending save.
                                // onBackPressed sets this only when there are no unsaved edits, so
                                // nothing is written.
                                if (pendingExit) {
                                    pendingExit = false;
                                    if (serviceRunning) {
                                        Intent serviceIntent = new Intent(DisplaySettingsActivity.this, ServiceTouchManager.class);
                                        if (!isServiceRunning(ServiceViewManager.class)) {
                                            startService(serviceIntent);
                                            startService(new Intent(DisplaySettingsActivity.this, ServiceViewManager.class));
                                        }
                                    }
                                    if (fromDisplay) {
                                        startHomeActivity();
                                    } else {
                                        finish();
                                    }

                                } else if (interstitialPending) {
                                    // Save or start request: clear the flag first, then write the
                                    // preferences and leave.
                                    interstitialPending = false;
                                    saveSettingsAndExit();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Binds the AdMob native ad's fields to the views of ad_native_display. A missing body or call
     * to action becomes INVISIBLE so the layout keeps its space, while a missing icon becomes
     * GONE. setNativeAd is called last, after the asset views are registered and filled.
     */
    private void populateAdmobNativeView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            adView.getIconView().setVisibility(View.GONE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads one AdMob native ad for priority "0", with video starting muted. A loaded ad goes to
     * showAdmobNativeAd. The listener only passes events on to the base class, so a failure leaves
     * the placeholder as it was.
     */
    private void loadAdmobNative() {
        VideoOptions video = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(video).build();
        AdLoader adLoader = new AdLoader.Builder(context, RemoteConfigPrefs.getInstance().getString2(context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_DISPLAY_SETTINGS",
                context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_DISPLAY_SETTINGS)))
                .forNativeAd(nativeAd -> showAdmobNativeAd(nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Writes every edited value and leaves. Hiding the two buttons first marks the screen as
     * having no unsaved changes.
     */
    private void saveSettingsAndExit() {
        startServiceButton.setVisibility(View.GONE);
        saveChangesButton.setVisibility(View.GONE);
        // Each put is applied at once and separately; together they cover color, style, target
        // size, opacity, menu icon index, size option and custom size.
        prefsEditor.putInt("TARGET_COLOR", targetColor).apply();
        prefsEditor.putInt("TARGET_STYLE", targetStyle).apply();
        prefsEditor.putInt("target_size", targetSize).apply();
        prefsEditor.putInt("CONTROLLER_BAR_OPACITY", controllerOpacity).apply();
        prefsEditor.putInt("floating_size", floatingMenuIndex).apply();
        // view_progress holds the same index as floating_size. It is the key
        // updateViewTypeSelection reads to pick the preview icon on the next visit.
        prefsEditor.putInt("view_progress", floatingMenuIndex).apply();
        prefsEditor.putInt("view_type", viewType).apply();
        prefsEditor.putInt("view_size", viewSize).apply();
        // Start the services onCreate stopped, when the launch intent said they had been running
        // and the view service is not running already.
        if (serviceRunning) {
            Intent serviceIntent = new Intent(this, ServiceTouchManager.class);
            if (!isServiceRunning(ServiceViewManager.class)) {
                startService(serviceIntent);
                startService(new Intent(this, ServiceViewManager.class));
            }
        }

        if (fromDisplay) {
            startHomeActivity();
        } else {
            finish();
        }


    }

    /**
     * Chooses which ads to load from adsPriority. The AdMob loads require
     * CustomAppUtils.initialized. The Facebook native ad in case "2" does not, but it is skipped,
     * with the shimmer hidden, when there is no network.
     */
    private void loadAdsByPriority() {
        switch (adsPriority) {
            case "2":
                if (CustomAppUtils.initialized)
                    loadInterstitial();
                // The shimmer placeholder is looked up only here, and the Facebook callbacks that
                // use it exist only on this path.
                shimmerContainer = findViewById(R.id.shimmer_view_container);
                shimmerContainer.startShimmer();
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    shimmerContainer.setVisibility(View.GONE);
                    return;
                }
                shimmerContainer.setVisibility(View.VISIBLE);
                loadFacebookNative();
                break;
            case "1":
                if (CustomAppUtils.initialized) {
                    loadInterstitial();
                    loadAdmobBanner();
                }
                break;
            case "0":
                if (CustomAppUtils.initialized) {
                    loadInterstitial();
                    loadAdmobNative();
                }
                break;
        }
    }

    /**
     * Redraws the target preview from targetStyle and targetColor. With true, it first reloads
     * both from preferences (style default 1, color default 0). With false, it reveals the save
     * buttons, because its callers are the style and color pickers. For example, style 3 with
     * color 4 shows ic_target3_blue.
     */
    private void refreshTargetPreview(boolean useSavedPreferences) {
        if (useSavedPreferences) {
            targetColor = prefs.getInt("TARGET_COLOR", 0);
            targetStyle = prefs.getInt("TARGET_STYLE", 1);
        } else {
            startServiceButton.setVisibility(View.VISIBLE);
            saveChangesButton.setVisibility(View.VISIBLE);
        }

        Log.e("setBackGroundShape", "color_extract:" + targetColor);
        Log.e("setBackGroundShape", "target_style:" + targetStyle);
        // Highlights only the chosen style's button, since the style pickers clear the others
        // first. A style outside 1–5 changes nothing.
        switch (targetStyle) {
            case 1:
                styleOne.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                if (targetColor == 0) setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_black));
                else if (targetColor == 1)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_orange));
                else if (targetColor == 2)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_purple));
                else if (targetColor == 3)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_green));
                else if (targetColor == 4)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_blue));
                else if (targetColor == 5)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target1_red));
                break;
            case 2:
                styleTwo.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                if (targetColor == 0) setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_black));
                else if (targetColor == 1)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_orange));
                else if (targetColor == 2)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_purple));
                else if (targetColor == 3)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_green));
                else if (targetColor == 4)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_blue));
                else if (targetColor == 5)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target2_red));
                break;
            case 3:
                styleThree.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                if (targetColor == 0) setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_black));
                else if (targetColor == 1)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_orange));
                else if (targetColor == 2)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_purple));
                else if (targetColor == 3)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_green));
                else if (targetColor == 4)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_blue));
                else if (targetColor == 5)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target3_red));
                break;
            case 4:
                styleFour.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                if (targetColor == 0) setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_black));
                else if (targetColor == 1)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_orange));
                else if (targetColor == 2)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_purple));
                else if (targetColor == 3)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_green));
                else if (targetColor == 4)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_blue));
                else if (targetColor == 5)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target4_red));
                break;
            case 5:
                styleFive.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                if (targetColor == 0) setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_black));
                else if (targetColor == 1)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_orange));
                else if (targetColor == 2)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_purple));
                else if (targetColor == 3)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_green));
                else if (targetColor == 4)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_blue));
                else if (targetColor == 5)
                    setTargetPreviewDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_target5_red));
                break;
        }
    }

    /**
     * Builds the Facebook native ad view inside native_ad_container. unregisterView drops any
     * earlier binding before registerViewForInteraction binds the new views. Only the title and
     * the call-to-action button are registered as clickable, and the media and icon views are
     * passed separately.
     */
    private void inflateFacebookNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);
        nativeAdLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        nativeAdContent = (ConstraintLayout) inflater.inflate(R.layout.fb_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdContent);
        LinearLayout adChoicesContainer = nativeAdContent.findViewById(R.id.ad_choices_container);
        // The AdChoices view is placed first in its container after the container is emptied.
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = nativeAdContent.findViewById(R.id.native_ad_title);
        com.facebook.ads.MediaView nativeAdMedia = nativeAdContent.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdContent.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdContent.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdContent.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        com.facebook.ads.MediaView nativeAdIcon = nativeAdContent.findViewById(R.id.native_ad_icon);
        nativeAd.registerViewForInteraction(nativeAdContent, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Removes the highlight from all six swatches; each color picker calls this before
     * highlighting its own.
     */
    private void clearColorSelection() {
        colorBlack.setBackground(null);
        colorOrange.setBackground(null);
        colorPurple.setBackground(null);
        colorGreen.setBackground(null);
        colorBlue.setBackground(null);
        colorRed.setBackground(null);
    }

    /**
     * Reads the launch extras and remote config, binds all views and listeners, and fills them
     * from stored preferences. The radio listeners are attached before updateViewTypeSelection
     * runs, so its setChecked calls fire the radio handlers.
     */
    private void initViews() {
        intent = getIntent();
        // An empty remote value keeps the field's default, "0".
        String ads_priority = RemoteConfigPrefs.getInstance().getString2(context, "KEY_ADS_PRIORITY", "0");
        if (!ads_priority.equals("")) {
            adsPriority = ads_priority;
        }
        // Extras are read only when present, so missing ones leave serviceRunning false and
        // activityStatus null.
        if (intent != null) {
            if (intent.hasExtra("SERVICE_STATUS")) {
                serviceRunning = intent.getBooleanExtra("SERVICE_STATUS", false);
            }
            if (intent.hasExtra("ACTIVITY_STATUS")) {
                activityStatus = intent.getStringExtra("ACTIVITY_STATUS");
            }
        }
        if (activityStatus != null && activityStatus.equals("DISPLAY")) {
            fromDisplay = true;
        }
        // Created in onCreate on the main thread, so the posted ad runnable runs on the main
        // thread.
        handler = new Handler();
        // Wrapped once so that the same instance can be posted and later removed in onDestroy.
        showAdRunnable = () -> showInterstitialAd();
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        adBannerView = findViewById(R.id.mAdViewBanner);
        showingAdLabel = findViewById(R.id.tv_showing_ad);
        // With a 1080-pixel-wide display this is 980, which gives preset sizes of 653 (small), 816
        // (medium) and 980 (large).
        screenWidth = getResources().getDisplayMetrics().widthPixels - 100;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        targetSizeSeekBar = findViewById(R.id.target_size_seekbar);
        colorBlack = findViewById(R.id.iv_black);
        colorOrange = findViewById(R.id.iv_orange);
        colorPurple = findViewById(R.id.iv_purple);
        colorGreen = findViewById(R.id.iv_green);
        colorBlue = findViewById(R.id.iv_blue);
        colorRed = findViewById(R.id.iv_red);
        styleOne = findViewById(R.id.iv_style_1);
        styleTwo = findViewById(R.id.iv_style_2);
        styleThree = findViewById(R.id.iv_style_3);
        styleFour = findViewById(R.id.iv_style_4);
        styleFive = findViewById(R.id.iv_style_5);
        opacitySeekBar = findViewById(R.id.opacity_seekbar);
        customSizeSeekBar = findViewById(R.id.size_seekbar_custom);
        targetImage = findViewById(R.id.iv_target_image);
        viewImage = findViewById(R.id.iv_view_image);
        backButton = findViewById(R.id.iv_back);
        indicatorCustom = findViewById(R.id.tv_indicator_custom);
        indicatorSmall = findViewById(R.id.tv_indicator_small);
        indicatorLarge = findViewById(R.id.tv_indicator_large);
        indicatorMedium = findViewById(R.id.tv_indicator_medium);
        startServiceButton = findViewById(R.id.tv_start_service);
        saveChangesButton = findViewById(R.id.tv_save_changes);
        radioSmall = findViewById(R.id.rB_small);
        radioMedium = findViewById(R.id.rB_medium);
        radioLarge = findViewById(R.id.rB_large);
        radioCustom = findViewById(R.id.rB_custom);
        startServiceButton.setOnClickListener(view -> onStartServiceClicked(view));
        styleOne.setOnClickListener(view -> selectStyleOne(view));
        styleTwo.setOnClickListener(view -> selectStyleTwo(view));
        styleThree.setOnClickListener(view -> selectStyleThree(view));
        styleFour.setOnClickListener(view -> selectStyleFour(view));
        styleFive.setOnClickListener(view -> selectStyleFive(view));
        colorBlack.setOnClickListener(view -> selectColorBlack(view));
        colorOrange.setOnClickListener(view -> selectColorOrange(view));
        colorPurple.setOnClickListener(view -> selectColorPurple(view));
        colorGreen.setOnClickListener(view -> selectColorGreen(view));
        colorBlue.setOnClickListener(view -> selectColorBlue(view));
        colorRed.setOnClickListener(view -> selectColorRed(view));
        // The custom size bar gets the stored size before its listener is attached, so this
        // setProgress reaches no listener; updateViewSizeIcon is called directly to set the icon
        // and the index.
        viewSize = prefs.getInt("view_size", 550);
        customSizeSeekBar.setProgress(viewSize);
        updateViewSizeIcon(viewSize);
        customSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                updateViewSizeIcon(seekBar.getProgress());
                // Every other change event reveals the save buttons
                if (showSaveButtons) {
                    showSaveButtons = false;
                    startServiceButton.setVisibility(View.VISIBLE);
                    saveChangesButton.setVisibility(View.VISIBLE);
                } else {
                    showSaveButtons = true;
                }
                Log.e("size_seekbar_custom", "progress: " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The four radios are kept mutually exclusive by their handlers, each of which unchecks
        // the other three when it becomes checked.
        radioSmall.setOnCheckedChangeListener((compoundButton, b) -> onSmallChecked(compoundButton, b));
        radioCustom.setOnCheckedChangeListener((compoundButton, b) -> onCustomChecked(compoundButton, b));
        radioMedium.setOnCheckedChangeListener((compoundButton, b) -> onMediumChecked(compoundButton, b));
        radioLarge.setOnCheckedChangeListener((compoundButton, b) -> onLargeChecked(compoundButton, b));
        // The toolbar back icon goes through the same unsaved-changes check as the system back
        // button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The preview target uses the stored size, default 80, as both width and height.
        targetLayoutParams = new LinearLayout.LayoutParams(
                prefs.getInt("target_size", 80),
                prefs.getInt("target_size", 80)
        );
        targetImage.setLayoutParams(targetLayoutParams);

        // Built from the stored view_size with a default of screenWidth / 1.5; the size radio
        // handlers later overwrite its width and height.
        viewLayoutParams = new LinearLayout.LayoutParams(
                prefs.getInt("view_size", (int) (screenWidth / 1.5)),
                prefs.getInt("view_size", (int) (screenWidth / 1.5))
        );
        // Highlights the size label whose preset equals the stored view_size. A custom size that
        // matches none of the three leaves the labels unchanged here, and the radio handlers run
        // by updateViewTypeSelection may set them.
        if (prefs.getInt("view_size", (int) (screenWidth / 1.5)) == (int) (screenWidth / 1.5)) {
            setLabelColors(colorPrimary, instructionColor, instructionColor, instructionColor);
        } else if (prefs.getInt("view_size", (int) (screenWidth / 1.5)) == (int) (screenWidth / 1.2)) {
            setLabelColors(instructionColor, colorPrimary, instructionColor, instructionColor);
        } else if (prefs.getInt("view_size", (int) (screenWidth / 1.5)) == screenWidth) {
            setLabelColors(instructionColor, instructionColor, colorPrimary, instructionColor);
        }

        // The seek bars hold offsets: target size is 0–80 above 80, and opacity is 0–6 above 4.
        targetSizeSeekBar.setMax(80);
        opacitySeekBar.setMax(6);
        targetSize = prefs.getInt("target_size", 80);
        // A stored target size of 120 puts the bar at 40.
        targetSizeSeekBar.setProgress(targetSize - 80);
        controllerOpacity = prefs.getInt("CONTROLLER_BAR_OPACITY", 10);
        opacitySeekBar.setProgress(controllerOpacity - 4);
        // Preview alpha from the opacity level: level 7 gives 0.7.
        viewImage.setAlpha(controllerOpacity / 10F);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int opacity, boolean b) {
                // Progress 0–6 maps to levels 4–10, so progress 3 gives level 7 and alpha 0.7. Any
                // move reveals the save buttons.
                controllerOpacity = opacity + 4;
                viewImage.setAlpha(controllerOpacity / 10F);
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        targetSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int size, boolean b) {
                // Progress 40 gives a 120-pixel target. The same layout params object is resized
                // and set again so the preview lays out anew.
                targetSize = size + 80;
                targetLayoutParams.height = targetSize;
                targetLayoutParams.width = targetSize;
                targetImage.setLayoutParams(targetLayoutParams);
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Order matters: the preview loads the saved style and color, then the swatch highlight is
        // set, then the radios, whose handlers set viewType, the index and the labels.
        refreshTargetPreview(true);
        updateColorSelection();
        updateViewTypeSelection();
    }

    /**
     * Highlights the swatch for the saved color rather than targetColor. It is called only from
     * initViews, after refreshTargetPreview(true) has made the two equal.
     */
    private void updateColorSelection() {
        int colorExtract = prefs.getInt("TARGET_COLOR", 0);
        switch (colorExtract) {
            case 0:
                colorBlack.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
            case 1:
                colorOrange.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
            case 2:
                colorPurple.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
            case 3:
                colorGreen.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
            case 4:
                colorBlue.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
            case 5:
                colorRed.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
                break;
        }
    }

    /**
     * Restores the size option and the menu icon from preferences. A setChecked(true) call fires
     * that radio's handler when the check state changes, and the handler sets viewType,
     * floatingMenuIndex and the labels. A value outside 0–3 checks nothing, and viewType keeps its
     * default of 2.
     */
    private void updateViewTypeSelection() {
        if (prefs.getInt("view_type", 2) == 0) {
            radioSmall.setChecked(true);
            radioMedium.setChecked(false);
            radioLarge.setChecked(false);
            radioCustom.setChecked(false);
        } else if (prefs.getInt("view_type", 2) == 1) {
            radioSmall.setChecked(false);
            radioMedium.setChecked(true);
            radioLarge.setChecked(false);
            radioCustom.setChecked(false);
        } else if (prefs.getInt("view_type", 2) == 2) {
            radioSmall.setChecked(false);
            radioMedium.setChecked(false);
            radioLarge.setChecked(true);
            radioCustom.setChecked(false);
        } else if (prefs.getInt("view_type", 2) == 3) {
            radioSmall.setChecked(false);
            radioMedium.setChecked(false);
            radioLarge.setChecked(false);
            radioCustom.setChecked(true);
        }

        // This runs after the radio handlers, so the saved index decides the final icon, even for
        // the custom option. An index outside 0–5 leaves the image as it was.
        switch (prefs.getInt("view_progress", 0)) {
            case 0:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_0));
                break;
            case 1:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_1));
                break;
            case 2:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_2));
                break;
            case 3:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_3));
                break;
            case 4:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_4));
                break;
            case 5:
                viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_5));
                break;
        }
    }

    /**
     * The check stops the ad from being attached once this screen is destroyed. The placeholder is
     * emptied first, so a later load replaces the previous ad instead of stacking.
     */
    private void showAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        if (!isDestroyed()) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_display, null);
            populateAdmobNativeView(nativeAd, adView);
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);
            adPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    private void setTargetPreviewDrawable(Drawable drawable) {
        targetImage.setImageDrawable(drawable);
    }

    /**
     * Maps the custom size to a floating-menu icon index. Ranges are tested in order and the first
     * match wins. 451–550 gives 0, 551–649 gives 1, 650–750 gives 2, 751–850 gives 3, 851–950
     * gives 4, 951–1050 gives 5. For example, 700 gives index 2, and 750 also gives 2 because that
     * test comes first.
     * At 450 or below, or above 1050, viewSize still changes but the index and icon keep their
     * previous values.
     */
    private void updateViewSizeIcon(int progress) {
        viewSize = progress;
        if (progress > 450 && progress <= 550) {
            floatingMenuIndex = 0;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_0));
        } else if (progress > 550 && progress < 650) {
            floatingMenuIndex = 1;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_1));
        } else if (progress >= 650 && progress <= 750) {
            floatingMenuIndex = 2;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_2));
        } else if (progress >= 750 && progress <= 850) {
            floatingMenuIndex = 3;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_3));
        } else if (progress >= 850 && progress <= 950) {
            floatingMenuIndex = 4;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_4));
        } else if (progress >= 950 && progress <= 1050) {
            floatingMenuIndex = 5;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_5));
        }
    }

    /**
     * Runs from the delayed runnable. It sets the app-open manager's show-on-start to false while
     * the interstitial is up, and the dismissal callback sets it back to true. If interstitialAd
     * is null by now, nothing is shown and the pending flag stays set.
     */
    private void showInterstitialAd() {
        showingAdLabel.setVisibility(View.GONE);
        if (interstitialAd != null) {
            if (CustomAppUtils.getAppOpenManager() != null) {
                CustomAppUtils.getAppOpenManager().setShowOnStart(false);
            }
            interstitialAd.show(this);
        }
    }

    /**
     * Removes the highlight from all five style buttons before a style picker highlights its own.
     */
    private void clearStyleSelection() {
        styleOne.setBackground(null);
        styleTwo.setBackground(null);
        styleThree.setBackground(null);
        styleFour.setBackground(null);
        styleFive.setBackground(null);
    }

    /**
     * Asks whether to leave without saving, reusing the delete-script dialog layout with its
     * buttons relabelled Save and Discard. The window is 90% of the visible display frame wide, so
     * a 1080-pixel frame gives 972 pixels, and its height wraps the content.
     */
    private void showDiscardDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_builder_delete_script);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setBackgroundDrawable(null);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
            layoutParams.width = (int) (displayRectangle.width() * 0.9f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        TextView dialogTitleText = dialog.findViewById(R.id.et_script_name);
        TextView dialogConfirmButton = dialog.findViewById(R.id.tv_delete);
        TextView dialogCancelButton = dialog.findViewById(R.id.tv_cancel);
        dialogTitleText.setText(R.string.are_you_sure_you_want_to_go_back_without_saving);
        dialogConfirmButton.setText("Save");
        dialogCancelButton.setText("Discard");
        // Both buttons dismiss the dialog before acting. Closing it any other way leaves the
        // screen open with the edits kept.
        dialogConfirmButton.setOnClickListener(v -> onSaveDialogClicked(dialog, v));
        dialogCancelButton.setOnClickListener(v -> onDiscardDialogClicked(dialog, v));
        dialog.show();
    }

    /**
     * Color pickers set the index, move the highlight to their swatch and redraw the preview,
     * which also reveals the save buttons. Purple is index 2.
     */
    private void selectColorPurple(View view) {
        targetColor = 2;
        clearColorSelection();
        colorPurple.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Stops both services if the view service is running; the exit paths start them again when
     * serviceRunning is true. The guard ignores repeated calls for one second.
     */
    private void stopServicesOnLaunch() {
        if (serviceToggleAllowed) {
            serviceToggleAllowed = false;
            if (isServiceRunning(ServiceViewManager.class)) {
                stopService(new Intent(this, ServiceTouchManager.class));
                stopService(new Intent(this, ServiceViewManager.class));
            }
            // A new Handler on the calling thread reopens the guard after 1000 ms.
            new Handler().postDelayed(() -> resetServiceToggle(), 1000);
        }
    }

    /**
     * Same pattern as the other color pickers, with green as index 3.
     */
    private void selectColorGreen(View view) {
        targetColor = 3;
        clearColorSelection();
        colorGreen.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Blue is color index 4.
     */
    private void selectColorBlue(View view) {
        targetColor = 4;
        clearColorSelection();
        colorBlue.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Red is color index 5, the last one refreshTargetPreview draws.
     */
    private void selectColorRed(View view) {
        targetColor = 5;
        clearColorSelection();
        colorRed.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Small preset: hides the custom seek bar, uses icon index 0 and sizes the preview params to
     * screenWidth / 1.5. Checking radioSmall again inside its own handler raises no new event,
     * because it is already checked.
     */
    private void onSmallChecked(CompoundButton compoundButton, boolean b) {
        if (b) {
            customSizeSeekBar.setVisibility(View.GONE);
            floatingMenuIndex = 0;
            viewType = 0;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_0));
            radioCustom.setChecked(false);
            radioMedium.setChecked(false);
            radioLarge.setChecked(false);
            radioSmall.setChecked(true);
            setLabelColors(colorPrimary, instructionColor, instructionColor, instructionColor);
            // With screenWidth 980 this is 653 pixels.
            viewLayoutParams.height = (int) (screenWidth / 1.5);
            viewLayoutParams.width = (int) (screenWidth / 1.5);
            if (showSaveButtons) {
                showSaveButtons = false;
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            } else {
                showSaveButtons = true;
            }
            Log.e("onCheckedChanged", "onCheckedChanged: rB_small Height: " + viewLayoutParams.height);
            Log.e("onCheckedChanged", "onCheckedChanged: rB_small Width: " + viewLayoutParams.width);
        }
    }

    /**
     * Custom option: shows the seek bar and derives the icon index from the current custom size
     * through updateViewSizeIcon instead of using a fixed index. The preview params keep their
     * last preset size.
     */
    private void onCustomChecked(CompoundButton compoundButton, boolean b) {
        if (b) {
            viewType = 3;
            customSizeSeekBar.setVisibility(View.VISIBLE);
            radioMedium.setChecked(false);
            radioLarge.setChecked(false);
            radioSmall.setChecked(false);
            radioCustom.setChecked(true);
            setLabelColors(instructionColor, instructionColor, instructionColor, colorPrimary);
            // If viewSize already equals the bar's progress, no change event fires, so the direct
            // updateViewSizeIcon call is what sets the index. A custom size of 700 gives index 2.
            customSizeSeekBar.setProgress(viewSize);
            updateViewSizeIcon(viewSize);
            if (showSaveButtons) {
                showSaveButtons = false;
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            } else {
                showSaveButtons = true;
            }
            Log.e("onCheckedChanged", "onCheckedChanged: rB_custom Height: " + viewLayoutParams.height);
            Log.e("onCheckedChanged", "onCheckedChanged: rB_custom Width: " + viewLayoutParams.width);
        }
    }

    /**
     * Medium preset: index 2 and screenWidth / 1.2, which is 816 pixels when screenWidth is 980.
     */
    private void onMediumChecked(CompoundButton compoundButton, boolean b) {
        if (b) {
            customSizeSeekBar.setVisibility(View.GONE);
            floatingMenuIndex = 2;
            viewType = 1;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_2));
            radioCustom.setChecked(false);
            radioSmall.setChecked(false);
            radioLarge.setChecked(false);
            radioMedium.setChecked(true);
            viewLayoutParams.height = (int) (screenWidth / 1.2);
            viewLayoutParams.width = (int) (screenWidth / 1.2);
            setLabelColors(instructionColor, colorPrimary, instructionColor, instructionColor);
            if (showSaveButtons) {
                showSaveButtons = false;
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            } else {
                showSaveButtons = true;
            }
            Log.e("onCheckedChanged", "onCheckedChanged: rB_medium Height " + viewLayoutParams.height);
            Log.e("onCheckedChanged", "onCheckedChanged: rB_medium Width: " + viewLayoutParams.width);
        }
    }

    /**
     * Large preset: index 5 and the full screenWidth for both sides.
     */
    private void onLargeChecked(CompoundButton compoundButton, boolean b) {
        if (b) {
            customSizeSeekBar.setVisibility(View.GONE);
            floatingMenuIndex = 5;
            viewType = 2;
            viewImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_floating_menu_5));
            viewLayoutParams.height = viewLayoutParams.width = screenWidth;
            radioCustom.setChecked(false);
            radioSmall.setChecked(false);
            radioMedium.setChecked(false);
            radioLarge.setChecked(true);
            setLabelColors(instructionColor, instructionColor, colorPrimary, instructionColor);
            if (showSaveButtons) {
                showSaveButtons = false;
                startServiceButton.setVisibility(View.VISIBLE);
                saveChangesButton.setVisibility(View.VISIBLE);
            } else {
                showSaveButtons = true;
            }
            Log.e("onCheckedChanged", "onCheckedChanged: rB_large Height " + viewLayoutParams.height);
            Log.e("onCheckedChanged", "onCheckedChanged: rB_large Width: " + viewLayoutParams.width);
        }
    }

    /**
     * Start-service button: takes the same save path as the dialog's Save choice.
     * saveSettingsAndExit starts the services only when serviceRunning is true.
     */
    private void onStartServiceClicked(View view) {
        interstitialPending = true;
        if (interstitialAd != null) {
            if (!isFinishing()) {
                showingAdLabel.setVisibility(View.VISIBLE);
                handler.postDelayed(showAdRunnable, 1000L);
            }
        } else {
            interstitialPending = false;
            saveSettingsAndExit();
        }
    }

    /**
     * Style pickers set the style, move the highlight and redraw the preview with the current
     * color, which reveals the save buttons.
     */
    private void selectStyleOne(View view) {
        targetStyle = 1;
        clearStyleSelection();
        styleOne.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    private void selectStyleTwo(View view) {
        targetStyle = 2;
        clearStyleSelection();
        styleTwo.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    private void selectStyleThree(View view) {
        targetStyle = 3;
        clearStyleSelection();
        styleThree.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    private void selectStyleFour(View view) {
        targetStyle = 4;
        clearStyleSelection();
        styleFour.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    private void selectStyleFive(View view) {
        targetStyle = 5;
        clearStyleSelection();
        styleFive.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Black is color index 0, the default.
     */
    private void selectColorBlack(View view) {
        targetColor = 0;
        clearColorSelection();
        colorBlack.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    private void selectColorOrange(View view) {
        targetColor = 1;
        clearColorSelection();
        colorOrange.setBackground(AppCompatResources.getDrawable(context, R.drawable.shape_selected_circle));
        refreshTargetPreview(false);
    }

    /**
     * Reports whether ActivityManager lists a service of the given class, matching on the fully
     * qualified class name. It stops at the first match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                return true;
            }
        }
        Log.i("Service status", "Not running");
        return false;
    }

    /**
     * Arguments are in the order small, medium, large, custom; callers pass colorPrimary for the
     * selected option.
     */
    public void setLabelColors(int colorSmall, int colorMedium, int colorLarge, int colorCustom) {
        indicatorSmall.setTextColor(colorSmall);
        indicatorMedium.setTextColor(colorMedium);
        indicatorLarge.setTextColor(colorLarge);
        indicatorCustom.setTextColor(colorCustom);
    }

    /**
     * Replaces the default back behaviour. A hidden start button means there are no unsaved edits,
     * so the screen exits, after the interstitial when one is loaded. A visible button means edits
     * are pending, and the save-or-discard dialog opens. Any other visibility does nothing.
     */
    @Override
    public void onBackPressed() {
        if (startServiceButton.getVisibility() == View.GONE) {
            pendingExit = true;
            if (interstitialAd != null) {
                if (!isFinishing()) {
                    showingAdLabel.setVisibility(View.VISIBLE);
                    handler.postDelayed(showAdRunnable, 1000L);
                }

            } else {
                // No interstitial: exit at once, starting the services again if needed.
                pendingExit = false;
                if (serviceRunning) {
                    Intent serviceIntent = new Intent(this, ServiceTouchManager.class);
                    if (!isServiceRunning(ServiceViewManager.class)) {
                        startService(serviceIntent);
                        startService(new Intent(this, ServiceViewManager.class));
                    }
                }
                if (fromDisplay) {
                    startHomeActivity();
                } else {
                    finish();
                }

            }

        } else if (startServiceButton.getVisibility() == View.VISIBLE) {
            showDiscardDialog();
        }
    }

    /**
     * Order matters: context and the two label colors must be set before initViews, which uses
     * them. Ads load after the views exist, and the services are stopped last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_display);
        context = this;
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        instructionColor = getResources().getColor(R.color.instruction_text);
        initViews();
        loadAdsByPriority();
        stopServicesOnLaunch();
    }

    /**
     * Removes the pending ad runnable so no interstitial is shown after destruction, then releases
     * the banner and the Facebook native ad.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        if (adBannerView != null) {
            adBannerView.destroy();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTIVITY_STATUS is read again here; serviceRunning keeps the value from the first
        // launch.
        if (intent != null) {
            if (intent.hasExtra("ACTIVITY_STATUS")) {
                activityStatus = intent.getStringExtra("ACTIVITY_STATUS");
            }
        }
        // A new intent carrying "DISPLAY" sets fromDisplay, as a first launch does, so later exits
        // open the home screen.
        if (activityStatus != null && activityStatus.equals("DISPLAY")) {
            fromDisplay = true;
        }
    }

    /**
     * Pause and resume run on the banner view whenever it exists, even when priority "1" did not
     * load an ad into it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adBannerView != null) {
            adBannerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adBannerView != null) {
            adBannerView.resume();
        }
    }
}

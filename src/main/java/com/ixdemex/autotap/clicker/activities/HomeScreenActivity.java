/*
 * Main screen of the auto-clicker: it starts and stops the touch and view services, opens the
 * script, display and general settings screens, and fills spare space with ads. onCreate sets
 * hostContext, initViews reads the remote ad priority and wires the click handlers, and
 * loadAdsByPriority then picks which ad loaders run. A loaded interstitial sits in front of three
 * taps (start service, manage scripts, general settings). The tap parks its action in a pending
 * flag, shows the ad after a second, and the ad's dismissal callback runs the parked action.
 * clicksEnabled is a shared one-second debounce that every navigation path closes and a delayed
 * Handler reopens. onResume sends the user to CheckPermActivity and finishes this screen whenever
 * the overlay or accessibility grant is missing.
 */
package com.ixdemex.autotap.clicker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.services.ServiceTouchManager;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;
import com.ixdemex.autotap.clicker.utils.CustomAppUtils;
import com.ixdemex.autotap.clicker.utils.NetworkUtils;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;
import com.ixdemex.autotap.clicker.utils.SdkLevelCheck;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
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
 * One onClick serves every view registered in initViews and dispatches on the view id.
 */
public class HomeScreenActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView optionsIcon;
    ImageView helpIcon;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ConstraintLayout displaySettingsLayout;
    ConstraintLayout manageScriptLayout;
    ConstraintLayout generalSettingsLayout;
    TextView serviceToggleText;
    String whichMode;
    public NumberPicker firstPicker;
    public NumberPicker secondPicker;
    public NumberPicker thirdPicker;
    Dialog dialog;
    Drawable settingsDrawable;
    Context appContext;

    /**
     * Debounce gate shared by all navigation and toggle paths: an action runs only while it is
     * true, sets it false, and a Handler posted for 1000 ms sets it back. A second tap inside that
     * second does nothing.
     */
    Boolean clicksEnabled = true;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdContainer;
    private NativeAdListener nativeAdListener;
    private ConstraintLayout nativeAdLayout;
    private ShimmerFrameLayout shimmerView;
    private FrameLayout adPlaceholder;
    private ScrollView scrollView;
    /**
     * Non-null only while a loaded interstitial is waiting to be shown. It is cleared when shown
     * and on a failed load, so its presence decides whether a tap parks its action or runs it
     * directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in initViews on the main thread; it delays the interstitial after a tap, and
     * onDestroy removes that pending post.
     */
    private Handler delayHandler;
    /**
     * Only one pending flag is acted on. On ad dismissal they are checked in the order manage
     * scripts, general settings, then service start, and the one acted on clears the rest.
     */
    private boolean pendingManageScripts;
    private boolean pendingGeneralSettings;
    private boolean pendingServiceStart;
    private AdView bannerAdView;
    /**
     * Shown while the one-second wait before an interstitial runs, then hidden by
     * showInterstitialAd.
     */
    private TextView adStatusText;
    /**
     * Kept as one instance so that removeCallbacks in onDestroy matches the exact Runnable posted
     * from onClick.
     */
    private Runnable showAdRunnable;

    /**
     * Listens for the "closed_view" broadcast and puts the toggle back to an enabled "Enable"
     * state once the view service is no longer running. If the service is still up, the label is
     * left unchanged.
     */
    BroadcastReceiver serviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isServiceRunning(ServiceViewManager.class)) {
                setServiceToggleText("Enable", "Enable", "Enable");
                setServiceToggleEnabled(true);
            }
        }
    };
    /**
     * Set to this in onCreate; the ad loaders, remote config lookups, popup menu and toasts all
     * use it as their Context.
     */
    private Context hostContext;
    /**
     * Selects the ad set in loadAdsByPriority: "0" is interstitial plus native, "1" is
     * interstitial plus banner, "2" is interstitial plus the Facebook native ad. Any other value
     * matches no case and loads no ads.
     */
    private String adPriority = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Static handle to this screen; showInterstitialAd shows the ad on it, and onDestroy
        // clears it only if it still points here.
        currentActivity = this;
        // Must be set before initViews(), because RemoteConfigPrefs and the ad loaders read
        // hostContext.
        hostContext = this;
        initViews();
        loadAdsByPriority();
        // Posted so that fullScroll runs after the first layout pass, when the scroll child's
        // height is known.
        scrollView.post(() -> scrollDownAfterLayout());
    }

    /**
     * Reads adPriority, already set by initViews. The admob loaders run only once
     * CustomAppUtils.initialized is true. In case "2" the Facebook native ad ignores that flag and
     * depends only on network availability. For example, priority "2" while offline loads at most
     * the interstitial and hides the shimmer placeholder.
     */
    private void loadAdsByPriority() {
        Log.e("checkPrior","checkPrior: "+adPriority);
        switch (adPriority){
            case "0":
                if (CustomAppUtils.initialized) {
                    loadInterstitialAd();
                    loadAdmobNativeAd();
                }
                break;
            case "1":
                if (CustomAppUtils.initialized) {
                    loadInterstitialAd();
                    loadBannerAd();//admob banner
                }
                break;
            case "2":
                if (CustomAppUtils.initialized) {
                    loadInterstitialAd();
                }
                // The shimmer view is looked up only on this path, and only the Facebook listener
                // uses it afterwards.
                shimmerView = findViewById(R.id.shimmer_view_container);
                shimmerView.startShimmer();
                if (!NetworkUtils.isNetworkAvailable(hostContext)) {
                    shimmerView.setVisibility(View.GONE);
                } else {
                    shimmerView.setVisibility(View.VISIBLE);
                    loadFacebookNativeAd();//facebook native
                }
                break;
        }
    }


    /**
     * Builds a native loader whose ad unit id comes from remote config, falling back to the string
     * resource. A loaded ad is handed to showAdmobNativeAd. The listener callbacks only call
     * super, so a failed load leaves the placeholder as it was. Video in the ad starts muted.
     */
    private void loadAdmobNativeAd() {
        VideoOptions videoOptions =
                new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(hostContext, RemoteConfigPrefs.getInstance()
                .getString2(hostContext, "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_HOME", getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_HOME)));
        adLoaderBuilder.forNativeAd(HomeScreenActivity.this::showAdmobNativeAd);

        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        adLoaderBuilder.withNativeAdOptions(adOptions);
        AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Detaches any earlier view registration of the ad, then inflates the ad layout with
     * attachToRoot false and adds it to the visible container by hand. It fills the text fields
     * and finally registers the layout, so only the title and the call-to-action button are listed
     * as clickable.
     */
    private void populateFacebookNativeAd(NativeAd ad) {
        ad.unregisterView();
        nativeAdContainer = findViewById(R.id.native_ad_container);
        nativeAdContainer.setVisibility(View.VISIBLE);
        nativeAdLayout = (ConstraintLayout) LayoutInflater.from(hostContext).inflate(R.layout.fb_native_ad_home_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdLayout);

        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(hostContext, ad, nativeAdContainer);
        // Clearing first keeps exactly one choices view at index 0, even if this runs again on the
        // same layout.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        MediaView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        ad.registerViewForInteraction(
                nativeAdLayout,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * The priority must be read here, before loadAdsByPriority runs in onCreate, and it uses
     * hostContext, which onCreate has already set.
     */
    private void initViews() {
        String priority = RemoteConfigPrefs.getInstance()
                .getString2(hostContext, "KEY_ADS_PRIORITY_HOME_ACTIVITY", "0");
        // An empty remote value keeps the default "0".
        if (!priority.equals("")) {
            adPriority = priority;
        }
        // The no-argument Handler binds to the calling thread's Looper; onCreate runs on the main
        // thread, so the delayed ad display runs there.
        delayHandler = new Handler();
        showAdRunnable = this::showInterstitialAd;
        scrollView = findViewById(R.id.scroll_view);
        helpIcon = findViewById(R.id.iv_help);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        bannerAdView = findViewById(R.id.mAdViewBanner);
        adStatusText = findViewById(R.id.tv_showing_ad);

        IntentFilter filter = new IntentFilter();
        filter.addAction("closed_view");
        // Registered once per instance here and unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(serviceStateReceiver, filter);

        appContext = getApplicationContext();
        // The same default preferences carry "MultiORNot", "swipe_with_multi" and "which", which
        // onResume reads and toggleService writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(hostContext);
        prefsEditor = prefs.edit();
        settingsDrawable = ContextCompat.getDrawable(this, R.drawable.settings_shape);
        ContextCompat.getDrawable(this, R.drawable.disable_card_shape);
        getResources().getColor(R.color.data_txt);

        displaySettingsLayout = findViewById(R.id.const_display_settings);
        serviceToggleText = findViewById(R.id.tv_start_service);
        optionsIcon = findViewById(R.id.iv_options);
        manageScriptLayout = findViewById(R.id.const_manage_script);
        generalSettingsLayout = findViewById(R.id.const_general_settings);

        serviceToggleText.setOnClickListener(this);
        optionsIcon.setOnClickListener(this);
        manageScriptLayout.setOnClickListener(this);
        displaySettingsLayout.setOnClickListener(this);
        generalSettingsLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);

        prefs.getInt("ad_view", 0);
    }

    public static Activity currentActivity;


    /**
     * Resumes the banner, then sets the toggle from the service state and preferences, then checks
     * permissions. Only the third argument of setServiceToggleText becomes the label. For example,
     * a running service with MultiORNot false shows "Enable" with the toggle disabled. A running
     * service with both flags true shows "Disable" with the toggle enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        // Reached when the view service is stopped: the toggle is enabled and offers to start it.
        if (!isServiceRunning(ServiceViewManager.class)) {
            setServiceToggleText("Enable", "Enable", "Enable");
            setServiceToggleEnabled(true);
        } else if (!prefs.getBoolean("MultiORNot", false)) {
            setServiceToggleEnabled(false);
            setServiceToggleText("Disable", "Enable", "Enable");
        } else if (!prefs.getBoolean("swipe_with_multi", false)) {
            setServiceToggleText("Enable", "Disable", "Enable");
            setServiceToggleEnabled(false);
        } else {
            setServiceToggleText("Enable", "Enable", "Disable");
            setServiceToggleEnabled(true);
        }

        // The overlay grant is checked only from Marshmallow on; earlier versions check only the
        // accessibility service.
        if (SdkLevelCheck.isMarshmallowOrLater) {
            Log.v("navigationcustom", "2");
            if (!hasOverlayPermission()) {
                Intent permIntent = new Intent(getApplicationContext(), CheckPermActivity.class);
                startActivity(permIntent);
                // finish() follows the redirect so that Back from the permission screen does not
                // return to a screen that lacks the grant.
                finish();
            } else {
                boolean accessibilityEnabled = isAccessibilityServiceEnabled(getApplicationContext());
                Log.v("navigationcustom", "" + accessibilityEnabled);
                if (!accessibilityEnabled) {
                    Intent permIntent = new Intent(getApplicationContext(), CheckPermActivity.class);
                    startActivity(permIntent);
                    finish();
                    Toast.makeText(this, "Start service to access given features!!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            boolean accessibilityEnabled = isAccessibilityServiceEnabled(getApplicationContext());
            Log.v("navigationcustom", "" + accessibilityEnabled);
            if (!accessibilityEnabled) {
                Intent permIntent = new Intent(getApplicationContext(), CheckPermActivity.class);
                startActivity(permIntent);
                finish();
                Toast.makeText(this, "Start service to access given features!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    /**
     * Unregisters the receiver, drops the static reference, removes a pending interstitial post so
     * no ad shows after destruction, and destroys the Facebook native ad and the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(serviceStateReceiver);
        // The static reference lets go of this screen once it is gone.
        if (currentActivity == this) {
            currentActivity = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacks(showAdRunnable);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

    }

    /**
     * Inflates with a null parent, binds the assets, then replaces the placeholder's contents so
     * that repeated loads never stack ad views. It then scrolls so the ad comes into view.
     */
    private void showAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
        // Guards against a load finishing after this screen is destroyed.
        if (isDestroyed()) {
            return;
        }

        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_home_new, null);
        bindAdmobNativeView(unifiedNativeAd, adView);
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(adView);
        adPlaceholder.setVisibility(View.VISIBLE);
        scrollView.post(() -> scrollToBottom());
    }

    /**
     * Registers each asset view with the NativeAdView before filling it, and calls setNativeAd
     * last, after every asset is set. A missing body or call to action is made INVISIBLE to keep
     * its space, while a missing icon is made GONE.
     */
    private void bindAdmobNativeView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                     NativeAdView adView) {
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

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs one second after a tap. It turns off the app-open ad's show-on-start so that leaving
     * the interstitial does not trigger an app-open ad; the dismissal callback turns it back on.
     */
    private void showInterstitialAd() {
        adStatusText.setVisibility(View.GONE);
        if (interstitialAd != null) {
            if (CustomAppUtils.getAppOpenManager() != null) {
                CustomAppUtils.getAppOpenManager().setShowOnStart(false);
            }
            interstitialAd.show(currentActivity);
            // An ad shows once: until the next one loads, taps run their action at once.
            interstitialAd = null;
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void resetClicksAfterDisplaySettings() {
        clicksEnabled = true;
    }

    private void resetClicksAfterManageScripts() {
        clicksEnabled = true;
    }

    private void resetClicksAfterGeneralSettings() {
        clicksEnabled = true;
    }

    private void scrollDownAfterLayout() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void resetClicksAfterServiceToggle() {
        clicksEnabled = true;
    }

    /**
     * Loads an interstitial with a unit id from remote config, falling back to the resource. On
     * success the ad is stored and gets a content callback. Each dismissal starts the next load,
     * so at most one interstitial is held at a time.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, RemoteConfigPrefs.getInstance()
                .getString2(hostContext, "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_HOME", getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_HOME_ACTIVITY_UNIT_ID)), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.i("TAG", adError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d("TAG", "The ad was dismissed.");
                                if (CustomAppUtils.getAppOpenManager() != null) {
                                    CustomAppUtils.getAppOpenManager().setShowOnStart(true);
                                }
                                // The reload starts before the parked action runs, so a fresh ad
                                // may be ready by the time the user comes back and taps again.
                                loadInterstitialAd();
                                // Continue the action that was waiting for the ad
                                if (pendingManageScripts) {
                                    pendingManageScripts = pendingGeneralSettings = pendingServiceStart = false;
                                    // The pending flags are cleared even when the debounce gate is
                                    // closed, so a blocked action is dropped rather than retried.
                                    if (!clicksEnabled) {
                                        return;
                                    }
                                    clicksEnabled = false;
                                    startActivity(new Intent(hostContext, SaveScriptsActivity.class));
                                    new Handler().postDelayed(() -> resetClicksAfterManageScripts(), 1000);
                                } else if (pendingGeneralSettings) {
                                    pendingGeneralSettings = pendingServiceStart = false;
                                    if (!clicksEnabled) {
                                        return;
                                    }
                                    clicksEnabled = false;
                                    startActivity(new Intent(hostContext, GeneralSettingsActivity.class));
                                    new Handler().postDelayed(() -> resetClicksAfterGeneralSettings(), 1000);
                                } else if (pendingServiceStart) {
                                    pendingServiceStart = false;
                                    toggleService();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // An ad that cannot show goes on as a dismissed one: app-open ads
                                // back on and the parked action run.
                                onAdDismissedFullScreenContent();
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
     * Keeps the ad in a field so that onDestroy can destroy it and the listener can check
     * identity. The unit id comes only from resources, not remote config. The shimmer stays up
     * until the load either succeeds or fails.
     */
    private void loadFacebookNativeAd() {
        nativeAd = new NativeAd(hostContext, getResources().getString(R.string.FB_ADVANCED_NATIVE_HOME));
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("myad", "onError " + adError.getErrorMessage());
                // On error the shimmer is hidden and the native container is left untouched.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                Log.d("myad", "onAdLoaded ");
                // Ignores a callback for any ad object other than the one currently held.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                populateFacebookNativeAd(nativeAd);
                shimmerView.stopShimmer();
                shimmerView.hideShimmer();
                shimmerView.setVisibility(View.GONE);
                scrollView.post(() -> scrollToBottom());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Sets the unit id from remote config before loading, because a banner needs its id before
     * loadAd. The banner is made visible only in onAdLoaded, and the other callbacks do nothing.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.setAdUnitId(RemoteConfigPrefs.getInstance()
                .getString2(hostContext, "KEY_AD_ID_ADMOB_BANNER_HOME", getResources().getString(R.string.ADMOB_BANNER_HOME)));
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
                scrollView.post(() -> scrollDownAfterLayout());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Gated by clicksEnabled. If the view service runs, both services are stopped and the label
     * reads "Enable". Otherwise swipe mode is written to preferences with a synchronous commit()
     * before both services start, and the label reads "Disable". The gate reopens after 1000 ms on
     * either path.
     */
    private void toggleService() {
        if (clicksEnabled) {
            clicksEnabled = false;
            Intent intent = new Intent(this, ServiceTouchManager.class);
            if (isServiceRunning(ServiceViewManager.class)) {
                serviceToggleText.setText("Enable");
                setServiceToggleEnabled(true);
                appContext.stopService(intent);
                stopService(new Intent(this, ServiceViewManager.class));
            } else {
                prefsEditor.putBoolean("MultiORNot", true);
                prefsEditor.putBoolean("swipe_with_multi", true);
                whichMode = "swipe";
                prefsEditor.putString("which", "swipe");
                prefsEditor.commit();
                serviceToggleText.setText("Disable");
                setServiceToggleEnabled(true);
                startService(intent);
                startService(new Intent(this, ServiceViewManager.class));
            }
            new Handler().postDelayed(() -> resetClicksAfterServiceToggle(), 1000);
        }
    }

    /**
     * Scans the running services and compares each class name with the requested class. It returns
     * true on the first match and false when none match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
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
     * Succeeds only when ACCESSIBILITY_ENABLED is 1 and one colon-separated entry of
     * ENABLED_ACCESSIBILITY_SERVICES equals package/canonical-class, ignoring case. For example,
     * it looks for
     * "com.ixdemex.autotap.clicker/com.ixdemex.autotap.clicker.services.ServiceTouchManager".
     */
    protected boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + ServiceTouchManager.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("PermissionActivity", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("PermissionActivity", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("PermissionActivity", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list of enabled services also ends in false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("PermissionActivity", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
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

    /**
     * Below API 23 overlays need no runtime grant, so the method returns true.
     */
    private boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * Opens this package's store page with ACTION_VIEW; if no app handles it, a toast is shown
     * instead.
     */
    public void openRateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostContext, "Unable to open ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The three ad-gated cases share one pattern: set the pending flag, then either show the
     * status text and post the ad for 1000 ms, or, with no ad ready, clear the flag and act at
     * once under the debounce gate. Display settings is never ad-gated and passes the current
     * service state as the SERVICE_STATUS extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.const_display_settings:
                if (clicksEnabled) {
                    clicksEnabled = false;
                    Intent intent = new Intent(HomeScreenActivity.this, DisplaySettingsActivity.class).putExtra("SERVICE_STATUS", isServiceRunning(ServiceViewManager.class));
                    startActivity(intent);
                    new Handler().postDelayed(() -> resetClicksAfterDisplaySettings(), 1000);
                }
                break;
            case R.id.tv_disave:
                firstPicker.getValue();
                secondPicker.getValue();
                thirdPicker.getValue();
                break;
            case R.id.tv_cancel:

                dialog.dismiss();
                break;

            case R.id.tv_start_service:
                pendingServiceStart = true;
                // With an ad ready the action is deferred; the interstitial dismissal callback
                // runs toggleService.
                if (interstitialAd != null) {
                    if (!isFinishing()) {
                        adStatusText.setVisibility(View.VISIBLE);
                        delayHandler.postDelayed(showAdRunnable, 1000);
                    }
                } else {
                    pendingServiceStart = false;
                    toggleService();
                }
                break;
            case R.id.const_manage_script:
                pendingManageScripts = true;
                if (interstitialAd != null) {
                    if (!isFinishing()) {
                        adStatusText.setVisibility(View.VISIBLE);
                        delayHandler.postDelayed(showAdRunnable, 1000);
                    }
                } else {
                    pendingManageScripts = false;
                    if (clicksEnabled) {
                        clicksEnabled = false;
                        startActivity(new Intent(HomeScreenActivity.this, SaveScriptsActivity.class));
                        new Handler().postDelayed(() -> resetClicksAfterManageScripts(), 1000);
                    }
                }
                break;
            case R.id.const_general_settings:
                pendingGeneralSettings = true;
                if (interstitialAd != null) {
                    if (!isFinishing()) {
                        adStatusText.setVisibility(View.VISIBLE);
                        delayHandler.postDelayed(showAdRunnable, 1000);
                    }
                } else {
                    pendingGeneralSettings = false;
                    if (clicksEnabled) {
                        clicksEnabled = false;
                        startActivity(new Intent(HomeScreenActivity.this, GeneralSettingsActivity.class));
                        new Handler().postDelayed(() -> resetClicksAfterGeneralSettings(), 1000);
                    }
                }
                break;

            case R.id.iv_options:
                showOptionsMenu();
                break;

            case R.id.iv_help:
                openDemo();
                break;
        }
    }

    /**
     * Not debounced: each tap starts a new demo screen.
     */
    private void openDemo() {
        startActivity(new Intent(hostContext, DemoActivityKts.class));
    }

    /**
     * MenuPopupHelper is used, rather than popupMenu.show(), because it offers setForceShowIcon.
     * The helper is a restricted API, so RestrictedApi lint is suppressed here.
     */
    @SuppressLint("RestrictedApi")
    private void showOptionsMenu() {
        PopupMenu popupMenu = new PopupMenu(hostContext, optionsIcon);
        popupMenu.getMenuInflater().inflate(R.menu.menu_row, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onOptionsMenuItemClick);
        MenuPopupHelper menuHelper = new MenuPopupHelper(hostContext, (MenuBuilder)
                popupMenu.getMenu(), optionsIcon);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();

    }

    /**
     * Returns true for every item, unmatched ids included, so each click is reported as handled.
     */
    private boolean onOptionsMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_privacy:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://privacy-policy.example/policy.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(hostContext, R.string.no_app_to_view, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_rate:
                openRateApp();
                break;
            case R.id.action_share:
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nLet me recommend you this application\n\n";
                    String shareSub = getResources().getString(R.string.app_name);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    // The shared store link is built from a fixed package string rather than
                    // getPackageName().
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + "com.ixdemex.autotap.clicker" + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                    e.toString();
                }
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the SYSTEM_ALERT_WINDOW permission request
        if (requestCode == 12345) {
            if (!hasOverlayPermission()) {
                // Handle permission denial
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Takes a boxed Boolean, so a null argument would throw on unboxing inside setEnabled.
     */
    public void setServiceToggleEnabled(Boolean value) {
        serviceToggleText.setEnabled(value);
    }

    /**
     * Only value3 reaches the view, so callers set the visible label through the third argument.
     */
    public void setServiceToggleText(String value1, String value2, String value3) {
        serviceToggleText.setText(value3);
    }

    /**
     * Finishes without calling super, so Back always closes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


}

/*
 * Lets the user choose how an automated run stops (forever, after an HH:mm:ss duration, or after a
 * number of cycles) and set a swipe duration, writing each choice to the default SharedPreferences
 * as soon as it changes. onCreate calls initViews, which binds views, registers listeners and a
 * "closed_view" receiver, and then calls loadPreferences to restore the saved choices. After that,
 * loadAdsForPriority shows one ad type picked by a remote-config priority. Radio listeners and
 * label clicks share selectedRunMode, durationTime and prefsEditor, and every path ends in
 * updateRunModeAlpha. onResume syncs the seek bar and the service-dependent options, and it sends
 * the user to CheckPermActivity if overlay or accessibility access is missing.
 */
package com.ixdemex.autotap.clicker.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class GeneralSettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Pads each picker value to two digits: 5 shows as "05" and 23 as "23".
     */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER =
            selectedValue -> String.format("%02d", selectedValue);
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;
    TextView saveDurationButton;
    ConstraintLayout layerContainer;
    /**
     * One editor shared by every save path; some paths call commit and others call apply on the
     * same instance.
     */
    SharedPreferences.Editor prefsEditor;
    Context applicationContext;
    SharedPreferences sharedPrefs;
    public SeekBar swipeDurationSeekBar;
    Dialog durationDialog;
    EditText cycleEditText;
    RadioButton infiniteRadio, durationRadio, cycleRadio;
    TextView durationText, swipeDurationText, runDurationText, runInfinitelyText, runCycleText, cancelButton, disableServiceText;
    /**
     * Last saved run duration in "HH:mm:ss" form, for example "00:00:15". The duration label shows
     * this again whenever the duration mode is chosen.
     */
    String durationTime;
    /**
     * Saved cycle count, loaded from CYCLE_MULTI_NUMBER with a default of 10.
     */
    int cycleNumber;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    private ShimmerFrameLayout shimmerView;
    private NativeAdLayout nativeAdContainer;
    private ConstraintLayout facebookNativeAdLayout;
    private AdView bannerAdView;
    private Handler handler;
    private Runnable hideAdRunnable;
    private FrameLayout adPlaceholder;
    private TextView showingAdText;
    private ImageView backButton;
    private Context appContext;
    /**
     * Ad-type selector: "0" is an AdMob native ad, "1" an AdMob banner and "2" a Facebook native
     * ad. initViews replaces it with a non-empty remote-config value.
     */
    private String adsPriority = "0";
    private AdLoader.Builder admobAdLoaderBuilder;
    /**
     * Fires on the "closed_view" broadcast, which initViews registers and onDestroy unregisters.
     */
    BroadcastReceiver closedViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Options stay visible if the overlay service still runs, so a broadcast alone cannot
            // hide them.
            if (!isServiceRunning(ServiceViewManager.class)) {
                setOptionsVisible(false);
            }
        }
    };
    /**
     * Saved stop mode read from STOP_MULTI_VALUE: 1 is infinite, 2 is duration, 3 is cycles, and 4
     * is resolved by loadPreferences using the "which" preference.
     */
    int stopMultiValue = 1;
    /**
     * Mode chosen in this screen, using the same 1–3 codes. It is written to STOP_MULTI_VALUE by
     * onCheckedChanged and to "multi" by the label clicks.
     */
    int selectedRunMode = 1;
    /**
     * Lowest seek bar progress allowed. At 300 the label reads (300 + 1) / 10 = 30 because of
     * integer division, and 301 is stored.
     */
    public int minSwipeProgress = 300;
    /**
     * Picker values kept by the value-change listeners. The save button reads the pickers again
     * before saveDuration formats them.
     */
    public int selectedHours = 0;
    public int selectedMinutes = 0;
    public int selectedSeconds = 0;

    /**
     * Receives hour-picker changes. The minute and second handlers below work the same way.
     */
    private void onHourChanged(NumberPicker picker, int oldVal, int newVal) {
        selectedHours = newVal;
    }

    private void onMinuteChanged(NumberPicker picker, int oldVal, int newVal) {
        selectedMinutes = newVal;
    }

    private void onSecondChanged(NumberPicker picker, int oldVal, int newVal) {
        selectedSeconds = newVal;
    }

    /**
     * Loads the AdMob banner when the priority is "1". The view stays hidden until onAdLoaded
     * makes it visible.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from remote config and falls back to the string resource when no
        // remote value exists.
        bannerAdView.setAdUnitId(RemoteConfigPrefs.getInstance().getString2(appContext, "KEY_AD_ID_ADMOB_BANNER_GENERAL_SETTINGS", appContext.getResources().getString(R.string.ADMOB_BANNER_GENERAL_SETTINGS)));

        bannerAdView.loadAd(adRequest);
        // The listener is attached after loadAd starts; only onAdLoaded acts, so a failed load
        // leaves the banner as it was.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdLoaded() {
                // Makes the banner visible only once an ad has actually arrived.
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Starts a Facebook native ad request when the priority is "2". The shimmer placeholder stays
     * up until the listener reports a result.
     */
    private void loadFacebookNativeAd() {
        facebookNativeAd = new NativeAd(appContext, appContext.getResources().getString(R.string.FB_ADVANCED_NATIVE_GENERAL_SETTINGS));
        facebookAdListener = new NativeAdListener() {


            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("myad", "onError " + adError.getErrorMessage());
                // On error, the shimmer placeholder is stopped and removed so no empty loading
                // block remains.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("myad", "onAdLoaded ");
                // Fills the layout only when the callback belongs to the ad this activity holds. A
                // callback for any other ad object is ignored.
                if (facebookNativeAd != null && facebookNativeAd == ad) {
                    populateFacebookAd(facebookNativeAd);
                    shimmerView.stopShimmer();
                    shimmerView.hideShimmer();
                    shimmerView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The load config carries the listener, so every result arrives through the callbacks
        // above.
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                .withAdListener(facebookAdListener)
                .build());
    }

    /**
     * Binds an AdMob native ad to the inflated layout. The view roles are registered first so the
     * getters below return the right child views.
     */
    private void populateAdmobNativeView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));


        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));

        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call-to-action becomes INVISIBLE, which keeps its space in the layout.
        // A missing icon becomes GONE, which removes its space.
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() != null) {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        } else {
            nativeAdView.getIconView().setVisibility(View.GONE);
        }
        // setNativeAd comes last, after all asset views are filled and assigned.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Restores the stop mode, duration and cycle count into the controls. It runs at the end of
     * initViews, after the radio listeners are registered, so each setChecked that changes a radio
     * also triggers onCheckedChanged and its preference write.
     */
    private void loadPreferences() {
        this.stopMultiValue = this.sharedPrefs.getInt("STOP_MULTI_VALUE", 1);
        this.durationTime = this.sharedPrefs.getString("DURATION_MULTI_TIME", "00:00:15");
        cycleNumber = this.sharedPrefs.getInt("CYCLE_MULTI_NUMBER", 10);
        // The enabled state here follows the radios as they are before the saved mode is applied.
        // The mode branch below, through the check-change listener, can set it again.
        if (this.durationRadio.isChecked()) {
            this.durationText.setText(durationTime);
            this.durationText.setEnabled(true);
        } else {
            this.durationText.setText("HH:mm:ss");
            this.durationText.setEnabled(false);
        }
        if (this.cycleRadio.isChecked()) {
            this.cycleEditText.setEnabled(true);
        } else {
            this.cycleEditText.setEnabled(false);
        }
        // Setting the text also fires the cycle watcher, which stores the same number back. The
        // cursor is then placed at the end.
        this.cycleEditText.setText(cycleNumber + "");
        this.cycleEditText.setSelection((cycleNumber + "").length());
        // Values outside 1–4 leave every radio as it is.
        final int mode = this.stopMultiValue;
        if (mode == 1) {
            this.infiniteRadio.setChecked(true);
            this.cycleRadio.setChecked(false);
            this.durationRadio.setChecked(false);
            updateRunModeAlpha(true, false, false);
        } else if (mode == 2) {
            this.durationRadio.setChecked(true);
            this.cycleRadio.setChecked(false);
            this.infiniteRadio.setChecked(false);
            updateRunModeAlpha(false, true, false);
        } else if (mode == 3) {
            this.infiniteRadio.setChecked(false);
            this.durationRadio.setChecked(false);
            this.cycleRadio.setChecked(true);
            updateRunModeAlpha(false, false, true);
        } else if (mode == 4) {
            if (this.sharedPrefs.getString("which", "single").equals("single")) {
                this.infiniteRadio.setChecked(false);
                this.durationRadio.setChecked(false);
                this.cycleRadio.setChecked(false);
            } else {
                this.infiniteRadio.setChecked(true);
                this.durationRadio.setChecked(false);
                this.cycleRadio.setChecked(false);
                this.prefsEditor.putInt("STOP_MULTI_VALUE", this.selectedRunMode);
                this.prefsEditor.commit();
            }
        }
    }

    /**
     * Expects exactly three colon-separated integers. For example, "01:30:05" sets the pickers to
     * 1, 30 and 5.
     */
    private void setPickerValues(String timeString) {
        String[] timeParts = timeString.split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        int second = Integer.parseInt(timeParts[2]);
        this.hourPicker.setValue(hour);
        this.minutePicker.setValue(minute);
        this.secondPicker.setValue(second);
    }

    /**
     * Requests an AdMob native ad with video starting muted. A loaded ad goes to
     * showAdmobNativeAd, and the listener only passes events to the base class.
     */
    private void loadAdmobNativeAd() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(appContext, RemoteConfigPrefs.getInstance().getString2(appContext, "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_GENERAL_SETTINGS", appContext.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_GENERAL_SETTINGS)));
        loaderBuilder.forNativeAd(nativeAd -> showAdmobNativeAd(nativeAd));
        loaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loaderBuilder.withNativeAdOptions(nativeAdOptions);
        AdLoader adLoader = loaderBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Overlay permission exists only from API 23 on, so older versions always count as granted.
     */
    private boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * Starts loading only the ad type that matches adsPriority. Any other value shows no ad. Both
     * AdMob paths also require CustomAppUtils.initialized.
     */
    private void loadAdsForPriority() {
        switch (adsPriority) {
            case "0":
                //admob native
                if (CustomAppUtils.initialized) {
                    loadAdmobNativeAd();
                }


                break;
            case "1":
                //admob banner
                if (CustomAppUtils.initialized) {
                    loadBannerAd();
                }
                break;
            case "2":
                //facebook native
                shimmerView = findViewById(R.id.shimmer_view_container);
                shimmerView.startShimmer();
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    shimmerView.setVisibility(View.GONE);
                } else {
                    shimmerView.setVisibility(View.VISIBLE);
                    loadFacebookNativeAd();
                }
                break;
        }

    }

    /**
     * Dims the unchosen rows to 0.5 opacity, shows the chosen row at full opacity, and enables
     * only the input of the chosen mode. The result follows the radios' current checked states.
     */
    private void updateRunModeAlpha(boolean infiniteChecked, boolean durationChecked, boolean cycleChecked) {
        // The three blocks run in order, so a later checked block overrides what an earlier one
        // set. For example, with only cycle checked, the cycle block ends with the cycle field
        // enabled and the duration label disabled.
        if (infiniteRadio.isChecked()) {
            Log.e("radiobuttnchecks", ("enabled: " + "rB_run_infinitely"));
            infiniteRadio.setAlpha(1);
            runInfinitelyText.setAlpha(1);


            runDurationText.setAlpha((float) 0.5);
            durationRadio.setAlpha((float) 0.5);

            cycleRadio.setAlpha((float) 0.5);
            runCycleText.setAlpha((float) 0.5);
            cycleEditText.setAlpha((float) 0.5);

            durationText.setAlpha((float) 0.5);
            durationText.setEnabled(false);
            cycleEditText.setEnabled(false);

        } else {
            Log.e("radiobuttnchecks", ("disabled: " + "rB_run_infinitely"));

            infiniteRadio.setAlpha((float) 0.5);
            runInfinitelyText.setAlpha((float) 0.5);
        }
        if (durationRadio.isChecked()) {
            Log.e("radiobuttnchecks", ("enabled: " + "rB_auto_run_duration"));
            runDurationText.setAlpha(1);
            durationText.setAlpha(1);
            durationRadio.setAlpha(1);

            infiniteRadio.setAlpha((float) 0.5);
            runInfinitelyText.setAlpha((float) 0.5);

            cycleRadio.setAlpha((float) 0.5);
            runCycleText.setAlpha((float) 0.5);
            cycleEditText.setAlpha((float) 0.5);

            durationText.setEnabled(true);
            cycleEditText.setEnabled(false);
        } else {
            Log.e("radiobuttnchecks", ("disabled: " + "rB_auto_run_duration"));

            runDurationText.setAlpha((float) 0.5);
            durationText.setAlpha((float) 0.5);
            durationRadio.setAlpha((float) 0.5);
        }
        if (cycleRadio.isChecked()) {
            Log.e("radiobuttnchecks", ("enabled: " + "rB_auto_run_cycle"));

            cycleRadio.setAlpha(1);
            cycleEditText.setAlpha(1);
            runCycleText.setAlpha(1);


            infiniteRadio.setAlpha((float) 0.5);
            runInfinitelyText.setAlpha((float) 0.5);

            runDurationText.setAlpha((float) 0.5);
            durationRadio.setAlpha((float) 0.5);
            durationText.setAlpha((float) 0.5);
            durationText.setEnabled(false);
            cycleEditText.setEnabled(true);
        } else {
            Log.e("radiobuttnchecks", ("disabled: " + "rB_auto_run_cycle"));
            cycleRadio.setAlpha((float) 0.5);
            cycleEditText.setAlpha((float) 0.5);
            runCycleText.setAlpha((float) 0.5);
        }
    }

    /**
     * Shows a Facebook native ad by inflating a fresh layout into the native ad container and
     * linking the ad to its views.
     */
    private void populateFacebookAd(NativeAd nativeAd) {
        // The ad is detached from any earlier views before it is registered again at the end.
        nativeAd.unregisterView();
        nativeAdContainer = findViewById(R.id.native_ad_container);

        nativeAdContainer.setVisibility(View.VISIBLE);

        // Inflated with attachToRoot false and then added explicitly, so facebookNativeAdLayout
        // holds the inflated root and not the container.
        facebookNativeAdLayout = (ConstraintLayout) LayoutInflater.from(appContext).inflate(R.layout.fb_native_ad_home_layout, nativeAdContainer, false);
        nativeAdContainer.addView(facebookNativeAdLayout);

        LinearLayout adChoicesContainer = facebookNativeAdLayout.findViewById(R.id.ad_choices_container);
        // The ad-choices control is rebuilt and placed first in its slot every time.
        AdOptionsView adOptionsView = new AdOptionsView(appContext, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        TextView nativeAdTitle = facebookNativeAdLayout.findViewById(R.id.native_ad_title);
        com.facebook.ads.MediaView nativeAdMedia = facebookNativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = facebookNativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = facebookNativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = facebookNativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = facebookNativeAdLayout.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks. The media and icon views
        // are passed in separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        com.facebook.ads.MediaView nativeAdIcon = facebookNativeAdLayout.findViewById(R.id.native_ad_icon);


        nativeAd.registerViewForInteraction(
                facebookNativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Binds every view and listener, registers the broadcast receiver, and finally calls
     * loadPreferences. It needs setContentView and appContext to be set first, which onCreate
     * does.
     */
    private void initViews() {
        // An empty remote value keeps the default priority "0".
        String remotePriority = RemoteConfigPrefs.getInstance().getString2(appContext, "KEY_ADS_PRIORITY", "0");
        if (!remotePriority.equals("")) {
            adsPriority = remotePriority;
        }


        // The handler and runnable are cleared in onDestroy.
        handler = new Handler();
        hideAdRunnable = () -> onAdTimeout();
        backButton = findViewById(R.id.iv_back);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        bannerAdView = findViewById(R.id.mAdViewBanner);


        showingAdText = findViewById(R.id.tv_showing_ad);
        // The receiver registered here must be unregistered exactly once; onDestroy does that.
        IntentFilter filter = new IntentFilter();
        filter.addAction("closed_view");
        registerReceiver(closedViewReceiver, filter);


        applicationContext = getApplicationContext();
        // appContext is the activity itself, set in onCreate just before this method runs.
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.prefsEditor = this.sharedPrefs.edit();


        disableServiceText = findViewById(R.id.tv_disable_service);

        // With a maximum of 999 and a floor of 300, stored swipe values range from 301 to 1000 and
        // the label from 30 to 100.
        int seekBarMax = 999;


        layerContainer = findViewById(R.id.const_layer);
        infiniteRadio = findViewById(R.id.rB_run_infinitely);
        durationRadio = findViewById(R.id.rB_auto_run_duaration);
        cycleRadio = findViewById(R.id.rB_auto_run_cycle);

        durationText = findViewById(R.id.tv_auto_run_duration);
        swipeDurationText = findViewById(R.id.tv_swipe_duration);
        runDurationText = findViewById(R.id.tv_run_duration);
        runInfinitelyText = findViewById(R.id.tv_run_infinitely);

        runCycleText = findViewById(R.id.tv_run_cycle);
        cycleEditText = findViewById(R.id.et_run_cycle);

        // The placeholder "10" is set before the text watcher is attached, so it is not saved.
        cycleEditText.setText("10");

        cycleEditText.setSelection(cycleEditText.getText().toString().length());
        swipeDurationSeekBar = findViewById(R.id.seek_duration_swipe_bar);
        swipeDurationSeekBar.setMax(seekBarMax);

        runInfinitelyText.setOnClickListener(this);
        runCycleText.setOnClickListener(this);
        runDurationText.setOnClickListener(this);

        durationText.setOnClickListener(this);

        // Radio listeners are registered before loadPreferences runs, so restoring the saved state
        // goes through onCheckedChanged.
        this.infiniteRadio.setOnCheckedChangeListener(this);
        this.durationRadio.setOnCheckedChangeListener(this);
        this.cycleRadio.setOnCheckedChangeListener(this);

        backButton.setOnClickListener(this);

        // Shows the starting progress the same way as the listener: progress + 1, divided by 10
        // with integer division.
        this.swipeDurationText.setText(String.valueOf((this.swipeDurationSeekBar.getProgress() + 1) / 10));
        swipeDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                int progress = seekBar.getProgress();
                // Keep the swipe duration from dropping below the minimum
                if (progress < minSwipeProgress) {
                    // Calling setProgress fires this listener again with 300, which then updates
                    // the label and saves 301. A lower value is therefore never stored.
                    seekBar.setProgress(minSwipeProgress);
                } else {
                    swipeDurationText.setText(String.valueOf((progressValue + 1) / 10));
                    // The stored value is progress + 1. onResume subtracts 1 when it restores the
                    // bar, so the round trip is exact.
                    prefsEditor.putInt("swipe_duration", (progressValue + 1));
                    prefsEditor.apply();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Saves the cycle count on every keystroke. The saved value is always at least 1, and an
        // empty field saves 10.
        this.cycleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                final String cycleString = cycleEditText.getText().toString();
                // A value that parses to zero, such as "0" or "00", is replaced by "1" and a
                // toast.
                if (cycleString != null && !cycleString.isEmpty() && Integer.parseInt(cycleString) == 0) {
                    Toast.makeText(applicationContext, "Value must be greater than 0", Toast.LENGTH_SHORT).show();
                    // Setting the text re-enters this watcher with "1", which also stores 1.
                    cycleEditText.setText("1");
                    prefsEditor.putInt("CYCLE_MULTI_NUMBER", 1);
                    prefsEditor.commit();
                    cycleEditText.setSelection(cycleEditText.getText().toString().length());
                } else if (!cycleString.equalsIgnoreCase("")) {
                    prefsEditor.putInt("CYCLE_MULTI_NUMBER", Integer.parseInt(cycleString));

                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("CYCLE_MULTI_NUMBER", 10);
                    prefsEditor.commit();
                }
            }
        });

        loadPreferences();
    }


    /**
     * Places a loaded AdMob native ad in the placeholder, replacing any earlier ad view.
     */
    private void showAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        // The load callback can arrive after the activity is gone, so nothing is inflated then.
        if (!isDestroyed()) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_home, null);
            populateAdmobNativeView(nativeAd, adView);
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);
            adPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the "showing ad" label. It turns off the app-open manager's show-on-start flag only
     * when an AdMob loader builder and that manager both exist.
     */
    private void onAdTimeout() {
        showingAdText.setVisibility(View.GONE);
        if (admobAdLoaderBuilder != null) {
            if (CustomAppUtils.getAppOpenManager() != null) {
                CustomAppUtils.getAppOpenManager().setShowOnStart(false);
            }
        }
    }

    /**
     * Formats the picker values as "HH:mm:ss", for example 1, 5 and 9 as "01:05:09", saves them to
     * DURATION_MULTI_TIME and closes the dialog. It must only run while durationDialog is open.
     */
    public void saveDuration() {
        durationText.setText(String.format("%02d", selectedHours) + ":" + String.format("%02d", selectedMinutes) + ":" + String.format("%02d", selectedSeconds));
        prefsEditor.putString("DURATION_MULTI_TIME", durationText.getText().toString());
        prefsEditor.commit();
        // The duration row shows durationTime when it is checked again.
        durationTime = durationText.getText().toString();
        durationDialog.dismiss();
    }

    /**
     * Shows or hides the option layer and the disable-service label together. onResume and the
     * "closed_view" receiver decide which, based on whether the overlay service runs.
     */
    public void setOptionsVisible(boolean visible) {
        if (visible) {
            layerContainer.setVisibility(View.VISIBLE);
            disableServiceText.setVisibility(View.VISIBLE);
        } else {
            layerContainer.setVisibility(View.GONE);
            disableServiceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, it only reports a refusal; a granted permission needs no action.
        if (requestCode == 12345) {
            if (!hasOverlayPermission()) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles the three run-mode radios. Only a radio turning checked changes state and saves
     * STOP_MULTI_VALUE; an unchecked event returns at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.rB_auto_run_cycle:
                if (checked) {
                    this.durationText.setText("HH:mm:ss");
                    this.selectedRunMode = 3;
                    // Unchecking the other radios here fires this method for them with checked
                    // false, and those calls return without writing anything.
                    this.infiniteRadio.setChecked(false);
                    this.durationRadio.setChecked(false);
                    this.cycleRadio.setChecked(true);
                    this.durationText.setEnabled(false);
                    this.cycleEditText.setEnabled(true);

                    updateRunModeAlpha(false, false, true);
                    break;
                } else {
                    return;
                }
            case R.id.rB_auto_run_duaration:
                if (checked) {
                    this.durationText.setText(durationTime);
                    this.selectedRunMode = 2;
                    this.durationRadio.setChecked(true);
                    this.cycleRadio.setChecked(false);
                    this.infiniteRadio.setChecked(false);
                    this.durationText.setEnabled(true);
                    this.cycleEditText.setEnabled(false);

                    updateRunModeAlpha(false, true, false);
                    break;
                } else {
                    return;
                }
            case R.id.rB_run_infinitely:
                Log.e("rB_run_indefinitely", "rB_run_indefinitely");
                if (checked) {
                    this.durationText.setText("HH:mm:ss");
                    this.selectedRunMode = 1;
                    this.infiniteRadio.setChecked(true);
                    this.cycleRadio.setChecked(false);
                    this.durationRadio.setChecked(false);
                    durationText.setEnabled(false);
                    cycleEditText.setEnabled(false);

                    updateRunModeAlpha(true, false, false);

                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // Reached only through a break, that is, only after a radio was checked.
        this.prefsEditor.putInt("STOP_MULTI_VALUE", this.selectedRunMode);
        this.prefsEditor.commit();
    }

    /**
     * Handles the back button, the duration label, the dialog's save and cancel buttons, and the
     * three mode labels.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_auto_run_duration:
                // A new dialog and new pickers are created on each tap, replacing the fields from
                // any earlier opening.
                durationDialog = new Dialog(this);
                // Window.FEATURE_NO_TITLE has to be requested before
                // setContentView.
                this.durationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.durationDialog.setContentView(R.layout.dialog_duration_timer);


                if (this.durationDialog.getWindow() != null) {
                    // A null background drops the default window frame, so the layout's own
                    // background is what shows.
                    this.durationDialog.getWindow().setBackgroundDrawable(null);
                }
                this.hourPicker = this.durationDialog.findViewById(R.id.mHourPickerVal);
                this.minutePicker = this.durationDialog.findViewById(R.id.mMinutePickerVal);
                this.secondPicker = this.durationDialog.findViewById(R.id.mSecondPickerVal);
                // The ranges limit a duration to at most 23:59:59.
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(23);
                hourPicker.setFormatter(TWO_DIGIT_FORMATTER);
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(59);
                minutePicker.setFormatter(TWO_DIGIT_FORMATTER);
                secondPicker.setMinValue(0);
                secondPicker.setMaxValue(59);
                secondPicker.setFormatter(TWO_DIGIT_FORMATTER);
                // Starts the pickers from the label, which holds durationTime while the duration
                // mode is chosen.
                setPickerValues(durationText.getText().toString());
                saveDurationButton = this.durationDialog.findViewById(R.id.tv_disave);
                cancelButton = this.durationDialog.findViewById(R.id.tv_cancel);
                saveDurationButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                hourPicker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> onHourChanged(numberPicker, oldVal, newVal));
                minutePicker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> onMinuteChanged(numberPicker, oldVal, newVal));
                secondPicker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> onSecondChanged(numberPicker, oldVal, newVal));


                this.durationDialog.show();
                break;
            case R.id.tv_cancel:
                durationDialog.dismiss();
                break;
            // Reads the pickers directly, so the saved time matches what they show even if a
            // value-change callback was missed.
            case R.id.tv_disave:
                selectedHours = hourPicker.getValue();
                selectedMinutes = minutePicker.getValue();
                selectedSeconds = secondPicker.getValue();
                saveDuration();
                break;

            // The label clicks save the mode under "multi". Checking a radio that was not already
            // checked also fires onCheckedChanged, which saves STOP_MULTI_VALUE.
            case R.id.tv_run_infinitely:

                durationText.setText("HH:mm:ss");
                this.selectedRunMode = 1;
                this.infiniteRadio.setChecked(true);
                this.cycleRadio.setChecked(false);
                this.durationRadio.setChecked(false);
                durationText.setEnabled(false);
                cycleEditText.setEnabled(false);

                updateRunModeAlpha(true, false, false);
                prefsEditor.putInt("multi", this.selectedRunMode);
                this.prefsEditor.commit();
                break;
            case R.id.tv_run_duration:
                durationText.setText(durationTime);
                this.selectedRunMode = 2;
                this.durationRadio.setChecked(true);
                this.cycleRadio.setChecked(false);
                this.infiniteRadio.setChecked(false);
                durationText.setEnabled(true);
                cycleEditText.setEnabled(false);

                updateRunModeAlpha(false, true, false);
                prefsEditor.putInt("multi", this.selectedRunMode);
                this.prefsEditor.commit();
                break;
            case R.id.tv_run_cycle:
                durationText.setText("HH:mm:ss");
                this.selectedRunMode = 3;
                this.infiniteRadio.setChecked(false);
                this.durationRadio.setChecked(false);
                this.cycleRadio.setChecked(true);
                durationText.setEnabled(false);
                cycleEditText.setEnabled(true);

                updateRunModeAlpha(false, false, true);
                prefsEditor.putInt("multi", this.selectedRunMode);
                this.prefsEditor.commit();
                break;

        }
    }

    /**
     * The order matters: the layout must exist before initViews finds views, appContext must be
     * set before initViews reads preferences, and adsPriority must be resolved before the ad is
     * chosen.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_general_settings);
        appContext = this;
        initViews();
        loadAdsForPriority();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews. Calling it without that registration would
        // throw.
        unregisterReceiver(closedViewReceiver);
        if (handler != null) {
            handler.removeCallbacks(hideAdRunnable);
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    /**
     * Pauses the banner while the activity is in the background; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    /**
     * Each time the screen returns, it restores the swipe bar and the option visibility, and then
     * checks the permissions the clicker needs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        boolean isServiceRunning = isServiceRunning(ServiceViewManager.class);
        // The stored value minus 1 becomes progress. The default 300 gives 299, which the seek bar
        // listener raises to the floor of 300.
        swipeDurationSeekBar.setProgress(sharedPrefs.getInt("swipe_duration", 300) - 1);
        if (!isServiceRunning) {
            setOptionsVisible(false);
        } else {
            setOptionsVisible(true);
        }
        Intent intent;
        // When SdkLevelCheck.isMarshmallowOrLater is set, overlay permission is checked before
        // accessibility. Otherwise only accessibility is checked.
        if (SdkLevelCheck.isMarshmallowOrLater) {
            Log.v("navigationcustom", "2");
            if (!hasOverlayPermission()) {
                intent = new Intent(getApplicationContext(), CheckPermActivity.class);
                startActivity(intent);
                // finish follows startActivity, so the user cannot come back to this screen while
                // permission is missing.
                finish();
                return;
            }
            boolean accessibilityEnabled = isAccessibilityServiceEnabled(getApplicationContext());
            Log.v("navigationcustom", "" + accessibilityEnabled);
            if (!accessibilityEnabled) {
                intent = new Intent(getApplicationContext(), CheckPermActivity.class);
                startActivity(intent);
                finish();
                Toast.makeText(this, "Start service to access given features!!", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        boolean accessibilityEnabled = isAccessibilityServiceEnabled(getApplicationContext());
        Log.v("navigationcustom", "" + accessibilityEnabled);
        if (!accessibilityEnabled) {
            intent = new Intent(getApplicationContext(), CheckPermActivity.class);
            startActivity(intent);
            finish();
            Toast.makeText(this, "Start service to access given features!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether this app's ServiceTouchManager is enabled. It first checks the global
     * accessibility switch and then looks for the service in the colon-separated enabled list.
     */
    protected boolean isAccessibilityServiceEnabled(Context context) {
        // Builds the "package/fully.qualified.Class" form that the secure setting uses for each
        // entry.
        String expectedService = context.getPackageName() + "/" + ServiceTouchManager.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // A missing setting throws, and accessibilityEnabled stays 0, so the method returns
            // false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
            Log.v("PermissionActivity", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException ex) {
            Log.e("PermissionActivity", "Error finding setting, default accessibility to not found: " + ex.getMessage());
        }
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            Log.v("PermissionActivity", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (enabledServices != null) {
                simpleStringSplitter.setString(enabledServices);
                while (simpleStringSplitter.hasNext()) {
                    String next = simpleStringSplitter.next();
                    Log.v("PermissionActivity", "-------------- > accessibilityService :: " + next + " " + expectedService);
                    // Compares case-insensitively. For example, "a/b.C:pkg/…ServiceTouchManager"
                    // matches on its second entry.
                    if (next.equalsIgnoreCase(expectedService)) {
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
     * Scans the running services for one whose class name matches serviceClass and returns true on
     * the first match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        // Since Android 8.0, getRunningServices lists only the caller's own services, which is
        // enough for the app's own classes.
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                return true;
            }
        }
        Log.i("Service status", "Not running");
        return false;
    }
}

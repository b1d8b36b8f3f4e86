/*
 * Lists saved tap scripts from a local database and lets the user load, rename, delete or add one,
 * while showing ads chosen by a remote-config priority. onCreate builds the views and list through
 * initViews, then loadAdsByPriority picks AdMob native, AdMob banner or Facebook native ads, with
 * an interstitial preloaded when CustomAppUtils.initialized is set. Adding a script runs in steps:
 * the new-script button checks that ServiceViewManager runs and opens a name dialog. Save then
 * either shows the interstitial and saves once it is dismissed (tracked by savePending) or saves
 * at once, and trySaveScript stores the recorded actions as JSON. Every database change ends in
 * refreshList, which reloads the rows and rebuilds the adapter, and row actions come back from the
 * adapter through onAction.
 */
package com.ixdemex.autotap.clicker.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdemex.autotap.clicker.R;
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
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;

import app.scripts.action.ActionListener;
import app.clicker.scripts.core.data.ScriptDatabase;
import app.scripts.list.ScriptExtras;
import app.scripts.list.ScriptListAdapter;
import app.scripts.model.SavedScript;
import app.clicker.scripts.core.model.ScriptItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveScriptsActivity extends AppCompatActivity implements View.OnClickListener, ActionListener {

    TextView saveNewScriptButton;
    TextView noDataText;
    private Handler handler;
    private Runnable showAdRunnable;
    TextView saveButton;
    TextView cancelButton;
    ImageView backButton;
    EditText scriptNameInput;
    /**
     * JSON of the script last chosen with the load action; being static, it outlives this screen
     * and is shared by every instance.
     */
    public static String selectedScriptData;
    /**
     * Backing list for the adapter; loadScriptsFromDb clears and refills it in place, and onAction
     * maps adapter positions straight into it.
     */
    ArrayList<SavedScript> scripts = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public ScriptListAdapter scriptAdapter;
    private Context context;

    private Intent launchIntent;
    private String activityStatus;
    Dialog nameDialog;
    ScriptDatabase scriptDatabase;

    private FrameLayout adPlaceholder;
    private AdView bannerAdView;
    private TextView showingAdText;
    private InterstitialAd interstitialAd;
    /**
     * Set when Save is tapped while an interstitial is loaded; the dismiss callback consumes it to
     * run the save that the ad held back.
     */
    private boolean savePending;
    /**
     * One debounce flag shared by the new-script button and the dialog's Save; each accepted tap
     * clears it and a handler sets it back 800 ms later.
     */
    boolean clickAllowed = true;

    /**
     * Copy of ServiceViewManager.actions taken at the last save, made just before serializing.
     */
    public static ArrayList<ScriptItem> recordedActions;
    /**
     * True when launched or re-sent with ACTIVITY_STATUS "SAVE_SCRIPTS"; back then goes to
     * HomeScreenActivity instead of only finishing.
     */
    private boolean returnToHome = false;

    ////////////////// Ads //////////////////////////

    private NativeAd facebookNativeAd;
    private NativeAdLayout facebookAdLayout;
    private ConstraintLayout facebookAdView;
    private ShimmerFrameLayout shimmerLayout;
    private NativeAdListener facebookAdListener;
    /**
     * Remote-config ad mode: "0" AdMob native, "1" AdMob banner, "2" Facebook native; initViews
     * overwrites it unless the remote value is empty.
     */
    private String adPriority = "0";

    /**
     * Replaces whatever the placeholder holds, so repeated loads never stack ad views. Nothing is
     * rendered once this screen is destroyed.
     */
    private void showAdmobNativeAd(com.google.android.gms.ads.nativead.NativeAd admobNativeAd) {

        if (!isDestroyed()) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_home, null);

            populateAdmobView(admobNativeAd, adView);
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);
            adPlaceholder.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Preloads one interstitial, with the unit id from remote config and the string resource as
     * fallback. A loaded ad stays in interstitialAd until showInterstitial consumes it; its
     * dismiss callback loads the next one and runs any pending save, so one ad is ready again
     * after each showing.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, RemoteConfigPrefs.getInstance().getString2(this.context, "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_SAVE_SCRIPTS"
                , this.context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_EXPLORER_SAVE_SCRIPTS_ACTIVITY_UNIT_ID)), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                SaveScriptsActivity.this.interstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");

                SaveScriptsActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // showInterstitial switched app-open ads off before showing; this switches
                        // them back on once the interstitial is gone.
                        if (CustomAppUtils.getAppOpenManager() != null) {
                            CustomAppUtils.getAppOpenManager().setShowOnStart(true);
                        }
                        loadInterstitialAd();
                        if (savePending) {
                            savePending = false;
                            trySaveScript();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // An ad that cannot show goes on as a dismissed one, so the save runs.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                // With no ad held, onSaveClicked saves straight away instead of waiting on an ad.
                interstitialAd = null;
            }
        });
    }

    /**
     * Binds the native ad's assets into the inflated view. A missing body or call to action
     * becomes INVISIBLE and keeps its space, while a missing icon becomes GONE and collapses.
     * setNativeAd comes last, after every asset view is assigned.
     */
    private void populateAdmobView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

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
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests an AdMob native ad whose video starts muted; each ad delivered goes to
     * showAdmobNativeAd, which swaps it into the placeholder. The listener overrides only call
     * through to the defaults, so a failed load leaves the placeholder as it was.
     */
    private void loadAdmobNativeAd() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        AdLoader adLoader = new AdLoader.Builder(this.context, RemoteConfigPrefs.getInstance().getString2(this.context, "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_SAVE_SCRIPTS"
                , this.context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_SAVE_SCRIPTS)))
                .forNativeAd(nativeAd -> {
                    showAdmobNativeAd(nativeAd);

                })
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
     * Loads a Facebook native ad into the field; the shimmer placeholder that loadAdsByPriority
     * started is stopped and hidden on both success and error.
     */
    private void loadFacebookNativeAd() {

        facebookNativeAd = new NativeAd(context, context.getResources().getString(R.string.FB_ADVANCED_NATIVE_DISPLAY_SETTINGS));
        facebookAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("myad", "onError " + adError.getErrorMessage());
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("myad", "onAdLoaded ");

                // Ignores callbacks for any ad other than the one currently held in
                // facebookNativeAd.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }

                populateFacebookAd(facebookNativeAd);

                shimmerLayout.stopShimmer();
                shimmerLayout.hideShimmer();
                shimmerLayout.setVisibility(View.GONE);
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

        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
    }

    /**
     * Unregisters the ad from earlier views, inflates the ad layout into the container, puts a
     * fresh AdChoices view at the head of its container and fills the text assets. Only the title
     * and call to action are passed as clickable views; the media and icon views are handed over
     * separately for the SDK to fill.
     */
    private void populateFacebookAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        facebookAdLayout = findViewById(R.id.native_ad_container);
        facebookAdLayout.setVisibility(View.VISIBLE);

        // Inflate Native Ad into Container
        facebookAdView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.fb_native_ad_home_layout, facebookAdLayout, false);
        facebookAdLayout.addView(facebookAdView);

        // Adding the AdOptionsView (AdChoices) programmatically
        LinearLayout adChoicesContainer = facebookAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, facebookAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
        com.facebook.ads.MediaView nativeAdMedia = facebookAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = facebookAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = facebookAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        com.facebook.ads.MediaView nativeAdIcon = facebookAdView.findViewById(R.id.native_ad_icon);
        nativeAd.registerViewForInteraction(
                facebookAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Sets the banner's unit id (remote config, resource fallback) before loading; the banner is
     * made visible only in onAdLoaded, so a failed load leaves it as the layout had it.
     */
    private void loadAdmobBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.setAdUnitId(RemoteConfigPrefs.getInstance().getString2(this.context,"KEY_AD_ID_ADMOB_BANNER_SAVE_SCRIPTS"
                ,this.context.getResources().getString(R.string.ADMOB_BANNER_SAVE_SCRIPTS)));

        bannerAdView.loadAd(adRequest);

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

                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    // ///////////////// end Ads //////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_scripts);

        initViews();

        // Must follow initViews, which sets adPriority, context and the ad views this reads.
        loadAdsByPriority();

    }

    /**
     * Sets context and the launch state first, since the ad loaders and returnToHome depend on
     * them, then binds the views and fills the list.
     */
    private void initViews() {
        context = this;
        launchIntent = getIntent();

        String adPriorityTemp = RemoteConfigPrefs.getInstance().getString2(this.context
                , "KEY_ADS_PRIORITY", "0");
        // An empty remote value keeps the default "0"; for example, "" stays in AdMob native mode,
        // while "2" switches to Facebook native.
        if(!adPriorityTemp.equals(""))
            adPriority = adPriorityTemp;
        if (launchIntent != null) {
            if (launchIntent.hasExtra("ACTIVITY_STATUS")) {
                activityStatus = launchIntent.getStringExtra("ACTIVITY_STATUS");
            }
            // Only the exact string "SAVE_SCRIPTS" turns the home redirect on; any other status,
            // or none, leaves it false.
            if (activityStatus != null && activityStatus.equals("SAVE_SCRIPTS")) {
                returnToHome = true;
            }
        }

        // Create a new Handler to show the ad after a delay
        handler = new Handler();
        // Posted by onSaveClicked with a 1000 ms delay and removed in onDestroy.
        showAdRunnable = () -> showInterstitial();

        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        bannerAdView = findViewById(R.id.mAdViewBanner);
        showingAdText = findViewById(R.id.tv_showing_ad);

        scriptDatabase = new ScriptDatabase(this);

        backButton = findViewById(R.id.iv_back);
        saveNewScriptButton = findViewById(R.id.tv_save_new_script);
        noDataText = findViewById(R.id.tv_no_data);
        recyclerView = findViewById(R.id.recycler_view);

        // One layout manager is reused for every adapter that setupRecyclerView builds.
        layoutManager = new LinearLayoutManager(this);

        saveNewScriptButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        refreshList();

    }

    /**
     * Picks which ads to load from adPriority. Modes "0" and "1" load nothing unless
     * CustomAppUtils.initialized is set, while mode "2" loads the Facebook native ad regardless
     * and gates only the interstitial on that flag. Any other value, for example "3", loads no ads
     * and leaves interstitialAd null, so Save always saves at once.
     */
    private void loadAdsByPriority() {
        switch (adPriority) {
            case "0":
                if (CustomAppUtils.initialized) {
                    loadInterstitialAd();
                    loadAdmobNativeAd();
                }
                break;
            case "1":
                if (CustomAppUtils.initialized) {
                    loadInterstitialAd();
                    loadAdmobBannerAd();
                }
                break;
            case "2":
                if(CustomAppUtils.initialized)
                    loadInterstitialAd();
                shimmerLayout = findViewById(R.id.shimmer_view_container);
                shimmerLayout.startShimmer();
                // Without a network, the shimmer is hidden and no Facebook request is made.
                if (NetworkUtils.isNetworkAvailable(context)){
                    shimmerLayout.setVisibility(View.VISIBLE);
                    loadFacebookNativeAd();
                }else {
                    shimmerLayout.setVisibility(View.GONE);
                }

                break;

        }
    }

    /**
     * Turning off change animations stops rows from cross-fading when they are updated. Every call
     * creates a new adapter over the shared scripts list and attaches it.
     */
    private void setupRecyclerView() {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator(); if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) { ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false); }

        scriptAdapter = new ScriptListAdapter(this, scripts, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scriptAdapter);
    }

    /**
     * Fired from the handler 1000 ms after Save. The "showing ad" label is hidden whether or not
     * an ad is held; when one is, app-open ads are switched off until the dismiss callback turns
     * them back on.
     */
    private void showInterstitial() {
        showingAdText.setVisibility(View.GONE);
        if (interstitialAd != null) {

            if(CustomAppUtils.getAppOpenManager()!=null)
                CustomAppUtils.getAppOpenManager().setShowOnStart(false);
            interstitialAd.show(SaveScriptsActivity.this);
            // An ad shows once: until the next one loads, Save saves at once.
            interstitialAd = null;
        }
    }

    /**
     * Reloads the rows into scripts, then replaces the adapter; every add, rename and delete goes
     * through here.
     */
    private void refreshList() {
        loadScriptsFromDb();
        setupRecyclerView();
    }

    /**
     * Targets the last row (for example, position 4 of 5 items); saveNewScript uses it to bring
     * the end of the rebuilt list into view.
     */
    private void scrollToLastItem() {
        recyclerView.smoothScrollToPosition(scriptAdapter.getItemCount() - 1);
    }

    /**
     * Posts the request to the input's message queue, so it runs after the current focus change
     * has been handled.
     */
    private void showKeyboard(View v, boolean hasFocus) {
        scriptNameInput.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(SaveScriptsActivity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(scriptNameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    /**
     * With an interstitial ready, shows the "showing ad" label and posts showAdRunnable for 1
     * second later; the save then runs from the ad's dismiss or failed-show callback through
     * savePending. Without one, it clears the flag and saves now. If an ad is ready but the
     * activity is finishing, nothing is posted and savePending stays set.
     */
    private void onSaveClicked(View v) {
        savePending = true;
        if (interstitialAd != null) {
            if(!isFinishing()){
                showingAdText.setVisibility(View.VISIBLE);
                handler.postDelayed(showAdRunnable, 1000);
            }
        } else {
            savePending = false;
            trySaveScript();
        }
    }

    private void onCancelClicked(View cancelButton) {
        nameDialog.dismiss();
    }

    /**
     * Both re-enable methods reset the same clickAllowed flag.
     */
    private void reenableNewScriptClick() {
        clickAllowed = true;
    }

    private void reenableSaveClick() {
        clickAllowed = true;
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity, leaving HomeScreenActivity as the screen shown.
     */
    private void goHome() {
        Intent intent = new Intent(context, HomeScreenActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Rebuilds scripts from every database row, reading the name, the JSON action list and the id
     * by column name; each entry gets one default ScriptExtras. A null cursor or zero rows leaves
     * the list empty, and the empty-state text is updated in either case.
     */
    private void loadScriptsFromDb() {
        scripts.clear();

        // load each script
        scriptDatabase.open();
        Cursor cursor = scriptDatabase.getAllScripts();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // "" + name turns a null name into the text "null" rather than a null field.
                scripts.add(new SavedScript("" + cursor.getString(cursor.getColumnIndex("SCRIPT_NAME")), cursor.getString(cursor.getColumnIndex("SCRIPT_LIST")), cursor.getInt(cursor.getColumnIndex("id")), Collections.singletonList(new ScriptExtras())));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        updateEmptyView();
    }


    private void updateEmptyView() {
        noDataText.setVisibility(scripts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs ServiceViewManager.actions to hold at least one action; otherwise only a toast is
     * shown. The actions are copied, serialized with Gson to a JSON array and inserted with id 0
     * under the dialog's name. The list is then rebuilt and scrolled to its end 500 ms later.
     */
    public void saveNewScript() {
        recordedActions = new ArrayList<>();
        if (ServiceViewManager.actions.size() > 0) {
            recordedActions.addAll(ServiceViewManager.actions);
            String converted_JSON = new Gson().toJson(recordedActions);
            scriptDatabase.open();

            SavedScript savedScript = new SavedScript(scriptNameInput.getText().toString(), converted_JSON, 0, Collections.singletonList(new ScriptExtras()));
            Log.e("initDialogData","initDialogData: "+savedScript.getName());
            scriptDatabase.insertScript(savedScript);
            refreshList();
            new Handler().postDelayed(() -> scrollToLastItem(), 500);
        } else {
            Toast.makeText(this, "Must add a clicker", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the naming dialog at 90% of the visible display width (for example, 972 px on a 1080
     * px frame) with wrap-content height, then focuses the name field so its focus listener raises
     * the keyboard.
     */
    private void showNameScriptDialog() {
        // Create the dialog
         nameDialog = new Dialog(this);
         nameDialog.setContentView(R.layout.dialog_builder_name_script);
        if (nameDialog.getWindow() != null) {
            nameDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        Rect displayRectangle = new Rect();
        Window window = nameDialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawable(null);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
            lp.width = (int) (displayRectangle.width() * 0.9f); // set width as per your requirement
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }
        saveButton = nameDialog.findViewById(R.id.tv_save);
        cancelButton = nameDialog.findViewById(R.id.tv_cancel);
        scriptNameInput = nameDialog.findViewById(R.id.et_script_name);

        scriptNameInput.setOnFocusChangeListener((v, hasFocus) -> showKeyboard(v, hasFocus));
        scriptNameInput.requestFocus();

        saveButton.setOnClickListener(v -> {
            onSaveClicked(v);
        });
        cancelButton.setOnClickListener(v -> {
            onCancelClicked(v);
        });

        // Show the dialog
        nameDialog.show();
    }

    /**
     * Runs the save behind the shared 800 ms debounce, so it is skipped if any tap cleared
     * clickAllowed within the last 800 ms, including the tap that opened this dialog. An empty
     * name only shows a toast and keeps the dialog open. Otherwise the script is saved if
     * ServiceViewManager is running, and the dialog closes either way.
     */
    private void trySaveScript() {
        if (clickAllowed) {
            clickAllowed = false;
            new Handler().postDelayed(() -> reenableSaveClick(), 800L);

            if (scriptNameInput.getText().toString().equals("")) {
                Toast.makeText(context, "Name can't be empty", Toast.LENGTH_SHORT).show();
            } else {
                if (isServiceRunning(ServiceViewManager.class)) {
                    saveNewScript();
                } else {
                    Toast.makeText(getApplicationContext(), "Enable the service", Toast.LENGTH_SHORT).show();
                }

                nameDialog.dismiss();
            }
        }
    }

    /**
     * Matches the fully qualified class name against the services that ActivityManager reports as
     * running; the first match returns true.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new-script button is debounced for 800 ms and opens the naming dialog only while
     * ServiceViewManager runs; the back icon is handled separately, without the debounce.
     */
    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.tv_save_new_script) && clickAllowed) {
            clickAllowed = false;
            new Handler().postDelayed(() -> reenableNewScriptClick(), 800L);

            if(isServiceRunning(ServiceViewManager.class)) {
                showNameScriptDialog();
            } else {
                Toast.makeText(this, "Enable the service", Toast.LENGTH_SHORT).show();
            }
        }

        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Handles row actions from the adapter, indexing scripts by position. "load" stores the row's
     * JSON in selectedScriptData and broadcasts it as extra "SCRIPT" on action "loadScript";
     * "delete" and "rename" change the row by its database id and rebuild the list. Unknown
     * actions do nothing, and a position past the end of the list is logged and ignored instead of
     * crashing.
     */
    @Override
    public void onAction(int itemPosition, String action, String newName) {
        try {
            if (action.equals("load")) {
                selectedScriptData = scripts.get(itemPosition).getScriptData();
                Log.v("itemPosition",itemPosition+","+selectedScriptData);
                Intent loadIntent = new Intent("loadScript");

                loadIntent.putExtra("SCRIPT", selectedScriptData);
                sendBroadcast(loadIntent);
            } else if (action.equals("delete")) {
                scriptDatabase.open();
                int deleted_data = scriptDatabase.deleteScript(scripts.get(itemPosition).getId());
                refreshList();
                new Handler().postDelayed(() -> {
                }, 70);
                updateEmptyView();
                Log.v("deleted_data", deleted_data + "");
            } else if (action.equals("rename")) {
                scriptDatabase.open();
                Log.v("newName", newName);
                long updated_data = scriptDatabase.renameScript(scripts.get(itemPosition).getId(), newName);
                refreshList();
                new Handler().postDelayed(() -> {
                }, 70);
                updateEmptyView();
                Log.v("updated_data", updated_data + "");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e("IndexOutOfBound",e.toString());
        }
    }

    /**
     * The adapter exists from onCreate on, so its state can be saved here and restored in
     * onRestoreInstanceState, which runs after onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        scriptAdapter.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        scriptAdapter.restoreState(savedInstanceState);
    }

    /**
     * With returnToHome set, back also launches HomeScreenActivity and clears the activities that
     * share this affinity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(returnToHome)
            goHome();
        else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bannerAdView is bound in initViews in every mode, so it is paused and resumed even when
        // no banner was requested.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps showInterstitial from running after the activity is
        // gone.
        if (handler != null) {
            handler.removeCallbacks(showAdRunnable);
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if( facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent with ACTIVITY_STATUS "SAVE_SCRIPTS" turns the home redirect on, as a
        // first launch with that value does. An intent without the extra keeps the previous
        // status.
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("ACTIVITY_STATUS")) {
                activityStatus = intent.getStringExtra("ACTIVITY_STATUS");
            }

            if (activityStatus != null && activityStatus.equals("SAVE_SCRIPTS")) {
                returnToHome = true;
            }
        }
    }
}

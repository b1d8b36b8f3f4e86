package com.ixdemex.autotap.clicker.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Consent screen: Start proceeds only once the checkbox is ticked, then records "is_privacy_shown"
 * and opens the demo or the home screen.
 */
public class ActivityPrivacy extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private FrameLayout layoutAdContainer;

    private TextView tvLink;

    private TextView tvTermsLink;

    private TextView tvStart;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        // Must be set before the three calls below, since each of them reads this.context.
        this.context = this;
        bindViews();
        setupListeners();
        loadNativeAd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky fullscreen with hidden navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void bindViews() {
        this.tvStart = findViewById(R.id.tv_privacy_start);
        this.tvLink = findViewById(R.id.tv_privacy_link);
        this.tvTermsLink = findViewById(R.id.tvHyperTermsLink);
        this.checkBox = findViewById(R.id.cb_privacy);
        this.layoutAdContainer = findViewById(R.id.adplaceholder_privacy);
        // Html.fromHtml renders markup in the resource; the literal " and" lets this text read as
        // one phrase with the terms text.
        this.tvLink.setText(Html.fromHtml(this.context.getResources().getString(R.string.privacy) + " and"));
        this.tvTermsLink.setText(Html.fromHtml(this.context.getResources().getString(R.string.terms)));
    }

    private void displayNativeAd(NativeAd nativeAd) {
        if (this.context != null) {
            // Inflated without a parent and added below; removeAllViews first means a later ad
            // replaces the earlier one instead of stacking.
            NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_privacy, null);
            populateAdView(nativeAd, nativeAdView);
            this.layoutAdContainer.removeAllViews();
            this.layoutAdContainer.addView(nativeAdView);
            this.layoutAdContainer.setVisibility(View.VISIBLE);
        }
    }

    private void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // Asset views are registered before setNativeAd at the end, so the ad view holds every
        // asset view when the ad is attached.
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            // A missing body or call to action uses INVISIBLE and keeps its space; a missing icon
            // uses GONE and the layout closes up.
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
        nativeAdView.setNativeAd(nativeAd);
    }

    private void loadNativeAd() {

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions mNativeAdOptions = nativeAdOptionsBuilder.build();

        // The string resource is passed as the default for the remote config key.
        AdLoader.Builder nativeAdBuilder = new AdLoader.Builder(this.context, RemoteConfigPrefs.getInstance().getString2(this.context, "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_PRIVACY", this.context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_PRIVACY)));
        nativeAdBuilder.forNativeAd(loadedAd -> displayNativeAd(loadedAd));
        nativeAdBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError admobError) {
                super.onAdFailedToLoad(admobError);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
        nativeAdBuilder.withNativeAdOptions(mNativeAdOptions);
        AdLoader adLoader = nativeAdBuilder.build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adLoader.loadAd(requestBuilder.build());

    }

    private void setupListeners() {

        this.tvStart.setOnClickListener(this);
        this.tvLink.setOnClickListener(this);
        this.tvTermsLink.setOnClickListener(this);

        // Start only changes colour with the checkbox and stays clickable, so onClick checks the
        // box itself.
        this.tvStart.setTextColor(this.context.getResources().getColor(R.color.colorStartDisable));
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ActivityPrivacy.this.tvStart.setTextColor(isChecked ? ActivityPrivacy.this.context.getResources().getColor(R.color.colorWhite) : ActivityPrivacy.this.context.getResources().getColor(R.color.colorStartDisable));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tvHyperTermsLink || id == R.id.tv_privacy_link) {
            try {
                // Both links open the same address; if no app handles the VIEW intent, a toast
                // replaces the crash.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/view/privacypolicy/home"));
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(this.context, R.string.no_app_toview, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_privacy_start) {
            if (!this.checkBox.isChecked()) {
                Toast.makeText(this.context, "Please accept privacy policy, terms and conditions to proceed", Toast.LENGTH_SHORT).show();
            } else {
                // The flag is written only on the accepted path, before leaving.
                RemoteConfigPrefs.getInstance().putBoolean2(this.context, "is_privacy_shown", true);
                navigateToNextScreen();
            }
        }
    }

    private void navigateToNextScreen() {
        Intent intent;
        // The demo opens, with a "splash" extra, until "is_demo_shown" is stored as true; an unset
        // key reads as false.
        if (!RemoteConfigPrefs.getInstance().getBoolean2(this.context, "is_demo_shown", false)) {
            intent = new Intent(this.context, DemoActivityKts.class).putExtra("splash", "splash");
        } else {
            intent = new Intent(this.context, HomeScreenActivity.class);
        }
        startActivity(intent);
        // finish removes this screen so Back does not return to the consent step.
        finish();
    }
}

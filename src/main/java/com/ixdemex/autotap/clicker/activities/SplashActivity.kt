/*
 * Runs the launch screen, which copies remote configuration into local preferences and then either
 * waits for an app-open ad, shows one interstitial, or moves straight on. With a network, onCreate
 * either hands control to the app-open manager, which calls back onComplete, or starts a two-stage
 * timer. That timer requests an interstitial at 3 seconds and gives up at 6 seconds unless one has
 * loaded. Offline, it moves on after 2 seconds. All paths end in navigateNext, and adLoaded,
 * isFromStore and the shared handler keep the timer and the ad callbacks from acting on a screen
 * that has already moved on.
 */
package com.ixdemex.autotap.clicker.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixdemex.autotap.clicker.R
import com.ixdemex.autotap.clicker.utils.CustomAppUtils
import com.ixdemex.autotap.clicker.utils.NetworkUtils
import com.ixdemex.autotap.clicker.utils.RemoteConfigPrefs
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Implements ScriptCallback so that the app-open manager can hand control back through onComplete
 * once its ad is done.
 */
class SplashActivity : AppCompatActivity(), ScriptCallback {
    private lateinit var context: Context
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private lateinit var handler: Handler
    /**
     * Holds the interstitial only while its show callbacks matter; it is cleared when showing
     * fails or when the timer gives up.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only in navigateNext, and only after the Play Store check passes; onAdLoaded reads it to
     * drop ads that arrive after the next screen was started.
     */
    private var isFromStore = false
    /**
     * Set true in onAdLoaded and read by the second timer stage, so that once an ad is on screen
     * its dismiss or failure callback drives navigation instead of the timer.
     */
    private var adLoaded=false

    @SuppressLint("LongLogTag")
    private fun startSplashDelay() {
        Log.d("isSuccessful", "isSuccessful: " + CustomAppUtils.initialized)
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (CustomAppUtils.initialized)
                    loadInterstitialAd()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // Drops every other pending post on this handler before deciding, so that
                        // nothing queued earlier can run after navigation.
                        handler.removeCallbacksAndMessages(null)
                        if (!adLoaded) {
                            interstitialAd = null
                            navigateNext()
                        }
                    }
                }, 3000)
            }
        }, 3000)
    }

    /**
     * Reads the ad unit id from RemoteConfigPrefs under the splash interstitial key, passing the
     * resource string as the default value, so a value stored from remote config takes priority
     * over the built-in one.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this,
            RemoteConfigPrefs.getInstance().getString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_AFTER_SPLASH",
                context.resources.getString(R.string.ADMOB_INTERSTITIAL_AD_AFTER_SPLASH_UNIT_ID)
            ),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("TAG", loadAdError.message)
                    // Leaving adLoaded false lets the 6-second stage of the timer navigate on its
                    // own.
                    adLoaded=false
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("TAG", "Ad was loaded.")
                    // isFromStore becomes true once navigateNext has started the next screen, and
                    // the splash is finishing once navigateNext has run at all, so an ad that
                    // arrives after that point is dropped instead of shown over it.
                    if(!isFromStore && !isFinishing) {
                        adLoaded=true
                        this@SplashActivity.interstitialAd = interstitialAd
                        // Turned back to true in onDestroy, so this flag is off only while the
                        // splash is alive.
                        CustomAppUtils.getAppOpenManager()?.setShowOnStart(false)
                        this@SplashActivity.interstitialAd?.show(this@SplashActivity)

                        this@SplashActivity.interstitialAd?.setFullScreenContentCallback(object :
                            FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d("TAG", "Ad failed to show.")
                                this@SplashActivity.interstitialAd = null
                                // The timer skips navigation once an ad has loaded, so this
                                // moves on.
                                navigateNext()
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d("TAG", "Ad showed fullscreen content.")
                            }

                            // The normal exit once an ad has shown, because the timer skipped
                            // navigation when adLoaded became true.
                            override fun onAdDismissedFullScreenContent() {
                                Log.d("TAG", "Ad was dismissed.")
                                navigateNext()

                            }
                        })
                    }
                }
            })
    }

    /**
     * Reads the application's manifest metadata, logs the current APPLICATION_ID entry, then
     * writes into that metaData bundle the app id from RemoteConfigPrefs, with the resource string
     * as the default value. A missing package and a null metaData (no meta-data in the manifest,
     * which makes the Kotlin dereference throw) are both only logged.
     */
    private fun applyAdMobAppId() {
        try {
            var ai: ApplicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            Log.d("Name", "Name Found: " + ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID"))
            ai.metaData.putString(
                "com.google.android.gms.ads.APPLICATION_ID",
                RemoteConfigPrefs.getInstance().getString2(
                    context,
                    "KEY_AD_ID_ADMOB_APP",
                    context.resources.getString(R.string.ADMOB_APP_UNIT_ID)
                )
            )
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("Name", "Failed to load meta-data, NameNotFound: " + e.message)
        } catch (e: NullPointerException) {
            Log.e("Name", "Failed to load meta-data, NullPointer: " + e.message)
        }
    }

    /**
     * Fetching is attempted only when a network is available; the listener is bound to this
     * activity, and only a successful task copies the fresh values into preferences.
     */
    private fun fetchRemoteConfig() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            remoteConfig.fetchAndActivate().addOnCompleteListener(
                this,
                object : OnCompleteListener<Boolean> {
                    override fun onComplete(task: Task<Boolean>) {
                        if (task.isSuccessful) {
                            storeRemoteConfigValues()
                        }
                    }
                })
        }
        // Runs right away, before the asynchronous fetch finishes, so it logs whatever was stored
        // earlier, or "0" when nothing was stored.
        Log.e(
            "fetchRemoteConfigValue", "KEY_ADS_PRIORITY: " + RemoteConfigPrefs.getInstance().getString2(
                context, "KEY_ADS_PRIORITY", "0")
        )
    }

    /**
     * A minimum fetch interval of 0 lets every launch fetch again, and release_map supplies the
     * defaults. The values already active are copied to preferences before the network fetch
     * starts, so later screens have ids even when offline.
     */
    private fun setupRemoteConfig() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance()
        val build = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build()
        remoteConfig.setConfigSettingsAsync(build)
        remoteConfig.setDefaultsAsync(R.xml.release_map)
        // Unlike the blocks in storeRemoteConfigValues, this write has no blank check, so an empty
        // KEY_ADS_PRIORITY is stored here as it is.
        RemoteConfigPrefs.getInstance().putString2(
            context,
            "KEY_ADS_PRIORITY",
            remoteConfig.getString("KEY_ADS_PRIORITY")
        )
        storeRemoteConfigValues()
        fetchRemoteConfig()
    }

    /**
     * Routes on two stored flags. If privacy has not been shown, it opens ActivityPrivacy. If
     * privacy has been shown but the demo has not, it opens DemoActivityKts with a String "splash"
     * extra. If both have been shown, it opens HomeScreenActivity with a Boolean "splash" extra
     * set to true. When the install check fails, only a toast is shown and no screen is started.
     */
    private fun navigateNext() {
        if (!isInstalledFromPlayStore(context))
            Toast.makeText(context, "Apk not installed from Google Play Store", Toast.LENGTH_SHORT)
                .show()
        else {
            isFromStore = true

            val intent =
                if (RemoteConfigPrefs.getInstance().getBoolean2(context, "is_privacy_shown", false)) {
                    if (!RemoteConfigPrefs.getInstance().getBoolean2(context, "is_demo_shown", false)) {
                        Intent(context, DemoActivityKts::class.java)
                            .putExtra("splash", "splash")
                    } else {
                        Intent(this, HomeScreenActivity::class.java).putExtra("splash", true)
                    }
                } else {
                    Intent(this, ActivityPrivacy::class.java)
                }
            startActivity(intent)
        }
        // Runs on both branches, so a non-Play install closes the splash with nothing opened after
        // the toast.
        finish()
    }

    /**
     * Each block copies one key from remote config into RemoteConfigPrefs under the same name, and
     * only when the value is non-blank after trimming. For example, "  " trims to "" and is
     * skipped, which keeps the previously stored id. A new key needs its own block with matching
     * read and write names.
     */
    private fun storeRemoteConfigValues() {
        var temp = remoteConfig.getString("KEY_ADS_PRIORITY")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_ADS_PRIORITY",
                remoteConfig.getString("KEY_ADS_PRIORITY")
            )
        }
        temp = remoteConfig.getString("KEY_ADS_PRIORITY_HOME_ACTIVITY")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_ADS_PRIORITY_HOME_ACTIVITY",
                remoteConfig.getString("KEY_ADS_PRIORITY_HOME_ACTIVITY")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_APP")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_APP",
                remoteConfig.getString("KEY_AD_ID_ADMOB_APP")
            )
        }

        //Interstitial Ads
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_AFTER_SPLASH")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_AFTER_SPLASH",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_AFTER_SPLASH")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_RESUME")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_RESUME",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_RESUME")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_PERMISSIONS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_PERMISSIONS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_PERMISSIONS")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_HOME")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_HOME",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_HOME")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_DISPLAY_SETTINGS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_DISPLAY_SETTINGS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_DISPLAY_SETTINGS")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_SAVE_SCRIPTS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_SAVE_SCRIPTS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_AD_EXPLORER_SAVE_SCRIPTS")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_DEMO")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_INTERSTITIAL_DEMO",
                remoteConfig.getString("KEY_AD_ID_ADMOB_INTERSTITIAL_DEMO")
            )
        }

        // Banner Ad
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_HOME")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_BANNER_HOME",
                remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_HOME")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_GENERAL_SETTINGS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_BANNER_GENERAL_SETTINGS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_GENERAL_SETTINGS")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_DISPLAY_SETTINGS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_BANNER_DISPLAY_SETTINGS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_DISPLAY_SETTINGS")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_SAVE_SCRIPTS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_BANNER_SAVE_SCRIPTS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_BANNER_SAVE_SCRIPTS")
            )
        }

        // Advanced Native

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_HOME")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_HOME",
                remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_HOME")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_DISPLAY_SETTINGS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_DISPLAY_SETTINGS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_DISPLAY_SETTINGS")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_GENERAL_SETTINGS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_GENERAL_SETTINGS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_GENERAL_SETTINGS")
            )
        }

        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_SAVE_SCRIPTS")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_SAVE_SCRIPTS",
                remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_SAVE_SCRIPTS")
            )
        }
        temp = remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_PRIVACY")
        if (!TextUtils.isEmpty(temp.trim())) {
            RemoteConfigPrefs.getInstance().putString2(
                context,
                "KEY_AD_ID_ADMOB_ADVANCED_NATIVE_PRIVACY",
                remoteConfig.getString("KEY_AD_ID_ADMOB_ADVANCED_NATIVE_PRIVACY")
            )
        }
    }

    /**
     * Called by the app-open manager through the callback registered in onCreate; this path skips
     * the splash timer entirely.
     */
    override fun onComplete() {
        navigateNext()
    }

    @SuppressLint("LongLogTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        context = this
        // Created on the main thread in onCreate, so every posted runnable runs on the UI thread
        // where navigation and ad display happen.
        handler = Handler()

        setupRemoteConfig()

        applyAdMobAppId()

        if (NetworkUtils.isNetworkAvailable(context)) {
            if (CustomAppUtils.getAppOpenManager() != null) {
                // The null check above guards the manager; the !! still throws if isAdAvailable
                // itself comes back null.
                if (CustomAppUtils.getAppOpenManager()?.isAdAvailable!!) {
                    CustomAppUtils.getAppOpenManager()?.setOnDismissCallback(this)
                    // Returning here means the timer never starts, so only the manager's
                    // onComplete call will navigate.
                    return
                }
            }
            startSplashDelay()
        } else {
            // Offline, no ad is attempted and the splash moves on after 2 seconds.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    navigateNext()
                }
            }, 2000)
        }
    }

    /**
     * Restores the app-open manager's show-on-start flag and drops pending timer runnables, so
     * they cannot navigate after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        CustomAppUtils.getAppOpenManager()?.setShowOnStart(true)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns true only when the installer package is one of the two listed names. For example,
     * "com.android.vending" gives true, while a null installer or any other name gives false.
     */
    fun isInstalledFromPlayStore(context: Context): Boolean {
        val validInstallers: List<String> =
            ArrayList(listOf("com.android.vending", "com.google.android.feedback"))
        val installer = context.packageManager.getInstallerPackageName(context.packageName)
        return installer != null && validInstallers.contains(installer)
    }
}

/*
 * Sets up process-wide state at launch: ActiveAndroid with three model classes, the saved app
 * language, and a manager for a single app-open ad. Activities load and show that ad through this
 * application. The inner manager keeps one cached ad with loading and showing flags, reloads after
 * every dismissal or show failure, and treats an expired ad as absent. Activity start callbacks
 * record the current activity unless an ad is on screen. The companion object holds one
 * interstitial ad and a counter that every caller shares.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate

import com.activeandroid.ActiveAndroid
import com.activeandroid.Configuration
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import database.OneToEight
import database.OneToFour
import database.OneToSix

import ui.UIUtils

import java.util.Date

class BaseApplication : Application() , Application.ActivityLifecycleCallbacks {
    private var currentActivity: Activity? = null
    /**
     * lateinit and set in onCreate, so resetAds, loadAppOpenAd and showAppOpenAd throw if called
     * before onCreate has run.
     */
    private lateinit var appOpenAdManager: AppOpenAdManager

    private fun initActiveAndroid(){
        val config = Configuration.Builder(this)
        config.addModelClasses(OneToEight::class.java)
        config.addModelClasses(OneToFour::class.java)
        config.addModelClasses(OneToSix::class.java)
        ActiveAndroid.initialize(config.create())
    }

    override fun onCreate() {

        super.onCreate()
        // Activities start only after onCreate returns, so appOpenAdManager is set by the time
        // onActivityStarted reads it.
        registerActivityLifecycleCallbacks(this)
        initActiveAndroid()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        appOpenAdManager = AppOpenAdManager()

        Log.d("appdebug", "onCreate: App is created")
        adCount = 0

        // Repeated in onConfigurationChanged so the app language is applied again after every
        // configuration change.
        UIUtils.setLocaleLang(applicationContext, false)
    }

   /**
    * Clears the counter and cached interstitial in the companion and the cached app-open ad; the
    * manager's isLoading and isShowing flags keep their values.
    */
   fun resetAds() {
        adCount = 0
       interstitialAd = null
       appOpenAdManager.releaseAd()

    }

    /**
     * listener runs when the load succeeds or fails, or at once if an unexpired ad is cached; it
     * is dropped if a load is already in progress.
     */
    fun loadAppOpenAd(activity: Activity, listener: (() -> Unit)?){
        appOpenAdManager.loadAd(activity, listener)
    }

    /**
     * listener is never called if an ad is already showing; otherwise it runs once, either at once
     * when no ad is ready or when the ad closes or fails.
     */
    fun showAppOpenAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener){
        appOpenAdManager.showAd(activity, onShowAdCompleteListener)
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        UIUtils.setLocaleLang(applicationContext, false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        // Skipped while an ad is showing, so an activity opened by the ad is not recorded.
        if (!appOpenAdManager.isShowing) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }


    private inner class AppOpenAdManager {
        private var appOpenAd: AppOpenAd? = null
        private var isLoading = false
        var isShowing = false
        /**
         * Epoch milliseconds of the last successful load; 0 until then, and isAdAvailable also
         * requires a non-null ad.
         */
        private var loadTime: Long = 0

        fun loadAd(context: Context, onLoaded: (() -> Unit)?) {
            Log.d("appdebug", "loadOpenAppAd: STARTED")
            if (isLoading) {
                Log.d("appdebug", "loadOpenAppAd: Ad is already loading, returning")
                return
            } else if (isAdAvailable()) {
                Log.d(
                    "appdebug",
                    "loadOpenAppAd: Ad is already available -> RETURN -> do not load only call withOpenAppAdLoadingReadyCallback"
                )
                onLoaded?.invoke()
                return
            }
            // Set before the asynchronous load, and cleared by both callbacks so a later call can
            // load again.
            isLoading = true
            val request = AdRequest.Builder().build()
            AppOpenAd.load(context, context.getString(R.string.open_app_ad_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object :
                AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d("appdebug", "onOpenAppAdLoaded.")
                    loadTime = Date().time
                    appOpenAd = ad
                    isLoading = false

                    onLoaded?.invoke()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("appdebug", "onOpenAppFailedToLoad: ${loadAdError.message}")
                    // Failure still invokes onLoaded so a waiting caller can go on without an ad.
                    isLoading = false
                    onLoaded?.invoke()
                }
            })
        }

        fun showAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
            if (isShowing) {
                Log.d("appdebug", "The app open ad is already showing.")
                return
            }
            // With no usable ad, the caller is released at once and a load starts for the next
            // attempt.
            if (!isAdAvailable()) {
                Log.d("appdebug", "The app open ad is not ready yet.")
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity, null)
                return
            }
            Log.d("appdebug", "Will show ad.")
            // Set before show so that dismissal and show failure both clear the ad, reset
            // isShowing, notify the caller and preload the next ad.
            appOpenAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isShowing = false

                    Log.d("appdebug", "on APPOpenAd DismissedFullScreenContent.")
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity, null)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isShowing = false
                    Log.d("appdebug", "onAdFailedToShowFullScreenContent: ${adError.message}")
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity, null)
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("appdebug", "onAdShowedFullScreenContent.")
                }
            })
            // Set before show so that onActivityStarted already sees it while the ad opens.
            isShowing = true
            appOpenAd!!.show(activity)
        }

        // A loaded ad counts as available for four hours.
        private fun isAdAvailable(): Boolean {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
        }

        /**
         * Example: a load 3 h 59 min ago gives 14,340,000 ms, below 4 × 3,600,000 = 14,400,000, so
         * true; at exactly four hours it is false.
         */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * isLoading stays unchanged, so a load already in flight still stores its ad when it
         * completes.
         */
        fun releaseAd(){
            appOpenAd = null
        }
    }

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }


    companion object {

        var interstitialAd: InterstitialAd? = null
            private set
        var adCount: Int = 0
            private set

        fun setAdCount(count: Int){
            adCount = count
        }

        fun setInterstitialAd(ad: InterstitialAd?){
            interstitialAd = ad
        }

        /**
         * At most one interstitial is held: while one is cached the load is skipped and callback
         * never runs. The callback must save the result with setInterstitialAd, because nothing
         * here stores it.
         */
        fun loadInterstitialAd(context: Context, callback: InterstitialAdLoadCallback){
            if(interstitialAd != null){
                Log.d("appdebug", "Interstitial is not null, aborting load...")
                return
            }
            InterstitialAd.load(
                context,
                context.getString(R.string.interstitial_ad_id),
                AdRequest.Builder().build(),
                callback
            )
        }
    }

}

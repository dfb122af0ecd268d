// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad network here, so every load reports
// that no ad was found, and no interstitial ever exists to be shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.reportNoFill

abstract class InterstitialAd {
    abstract val responseInfo: ResponseInfo

    abstract fun setFullScreenContentCallback(callback: FullScreenContentCallback?)

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            reportNoFill { loadCallback.onAdFailedToLoad(it) }
        }
    }
}

// Stand-in for Google Mobile Ads' AdListener: banner events; only the failed load ever happens.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {
    }
}

// Stand-in for Google Mobile Ads' FullScreenContentCallback: events of a shown full-screen ad. No ad
// loads here, so none is ever shown and these are never called.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {
    }

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {
    }

    open fun onAdShowedFullScreenContent() {
    }
}

// Stand-in for Google Mobile Ads' LoadAdError: there is no ad network here, so every load ends in
// this error, reported later on the main thread as the real service reports its answers.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

class LoadAdError(message: String) : AdError(message)

/**
 * Reports to [onFailed], once the current main-thread work is done, that no ad was found.
 */
internal fun reportNoFill(onFailed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post { onFailed(LoadAdError("No fill.")) }
}

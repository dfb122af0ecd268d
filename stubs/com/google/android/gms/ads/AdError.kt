// Stand-in for Google Mobile Ads' AdError: the reason an ad could not be loaded or shown.
package com.google.android.gms.ads

open class AdError(val message: String)

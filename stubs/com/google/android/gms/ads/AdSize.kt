// Stand-in for Google Mobile Ads' AdSize: only the smart banner, whose height follows the screen.
package com.google.android.gms.ads

import android.content.Context

class AdSize private constructor() {

    /**
     * A smart banner is 32 dp high on screens up to 400 dp, 50 dp up to 720 dp and 90 dp above.
     */
    fun getHeightInPixels(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val screenDp = metrics.heightPixels / metrics.density
        val bannerDp = when {
            screenDp <= 400 -> 32
            screenDp <= 720 -> 50
            else -> 90
        }
        return (bannerDp * metrics.density + 0.5f).toInt()
    }

    companion object {
        @JvmField
        val SMART_BANNER = AdSize()
    }
}

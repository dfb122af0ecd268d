// Stand-in for Google Mobile Ads' AdView: there is no ad network here, so every load reports that
// no ad was found, and the view shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var adListener: AdListener? = null

    /**
     * The listener is read when the answer arrives, so one set right after this call still hears it.
     */
    fun loadAd(adRequest: AdRequest) {
        reportNoFill { adListener?.onAdFailedToLoad(it) }
    }
}

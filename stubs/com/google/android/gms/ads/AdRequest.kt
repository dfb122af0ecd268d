// Stand-in for Google Mobile Ads' AdRequest: a request carries nothing, as there is no ad network here.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

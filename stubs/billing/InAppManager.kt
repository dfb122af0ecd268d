// Stand-in for the in-app billing manager: there is no store here, so it only keeps the locale
// prices would be shown in, and nothing is ever purchased.
package billing

import android.util.Log
import java.util.Locale

object InAppManager {
    private const val TAG = "InAppManager"
    private var locale: Locale = Locale.getDefault()

    fun initBillingManager(locale: Locale) {
        this.locale = locale
        Log.d(TAG, "Billing set up for $locale; no store, nothing purchased")
    }
}

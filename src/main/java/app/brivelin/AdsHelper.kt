/*
 * Holds locale parsing and banner ad loading in the companion, and region-filtered flag data in
 * instance methods. getLanguageLocales turns entries of a string array into Locale objects through
 * parseLocale. loadBannerAd requests an ad, sizes the view and hides it if loading fails.
 * getFlagResourceIds and getFlagNames each reload the same six region switches from
 * PreferenceStore, turn every region on when none is set, and append per-region resource arrays.
 * Both methods use the same region order, so their lists match index by index only if each
 * region's flag array and name array have the same length.
 */
package app.brivelin

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.cyravel.flagsoftheworldquizgame.R
import com.cyravel.flagsoftheworldquizgame.Settings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale

class AdsHelper {
    /**
     * Region switches use 1 for on, and any other value counts as off. Each getter overwrites all
     * six from preferences before use, so values left by an earlier call never affect a later one.
     */
    private var americaEnabled = 0
    private var africaEnabled = 0
    private var asiaEnabled = 0
    private var europeEnabled = 0
    private var oceaniaEnabled = 0
    private var allEnabled = 0
    /**
     * A named companion, so these functions are called on the class without creating an instance.
     */
    companion object  AdLoader{

        /**
         * A null or empty code gives English. A code without a hyphen is lowercased with the
         * device default locale and used as the language, e.g. "FR" gives fr. A code with a hyphen
         * is split on "-r", e.g. "zh-rTW" gives language zh and country TW.
         */
        fun parseLocale(locale: String?): Locale {
            return if (locale.isNullOrEmpty()) {
                Locale("en")
            } else {
                if (!locale.contains("-")) {
                    Locale(locale.lowercase(Locale.getDefault()))
                } else {
                    // Android resource style, e.g. "pt-rBR"
                    val (lang, country) = locale.split("\\-r".toRegex()).dropLastWhile { it.isEmpty() }

                    // Destructuring takes the first two pieces left after trailing empty pieces
                    // are dropped, and ignores any further pieces.
                    Locale(lang, country)
                }
            }
        }

        /**
         * Each array item is expected as two fields joined by "|", the second being a locale code,
         * e.g. "Deutsch|de" gives de. An item such as "English|" splits to one field after the
         * trailing empty piece is dropped, so it maps to English. The result holds one Locale per
         * array item, in array order.
         */
        fun getLanguageLocales(context: Context) : List<Locale> {
            val locales = mutableListOf<Locale>()
            val languageList = context.resources.getStringArray(R.array.language_array)
            for (langString in languageList) {
                val parts = langString.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                val parsedLocale = if (parts.size == 2) {
                    parseLocale(parts[1])
                } else {
                    Locale("en")
                }
                locales.add(parsedLocale)
            }

            return locales
        }

        fun loadBannerAd(bannerAdView: AdView, activity: Activity) {
            val adRequest = AdRequest.Builder().build()
            bannerAdView.loadAd(adRequest)





            val adSize = AdSize.SMART_BANNER

            val params = bannerAdView.layoutParams
            // Height is converted to pixels for this activity's screen, so the space reserved for
            // the ad matches the banner size.
            params.height = adSize.getHeightInPixels(activity)
            bannerAdView.layoutParams = params
            bannerAdView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.d("appdebug", "onAdFailedToLoad: Smart banner failed to load")
                    // GONE also removes the reserved space from layout, so the surrounding views
                    // close the gap.
                    bannerAdView.visibility = View.GONE
                }
            }
        }
    }
    /**
     * Returns the flag resource ids of the enabled regions. getResourceId falls back to 0 for an
     * entry that is not a resource reference, so such an entry adds a 0 to the list.
     */
    fun getFlagResourceIds(context: Context): ArrayList<Int> {
        allEnabled = PreferenceStore.getInt(
            context,
            PreferenceStore.regionAll, PreferenceStore.regionAllDefault, Settings.keys.settingsTag
        )
        asiaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAsia, PreferenceStore.regionAsiaDefault, Settings.keys.settingsTag
        )
        americaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAmerica, PreferenceStore.regionAmericaDefault, Settings.keys.settingsTag
        )
        africaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAfrica, PreferenceStore.regionAfricaDefault, Settings.keys.settingsTag
        )
        oceaniaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAustralia, PreferenceStore.regionAustraliaDefault, Settings.keys.settingsTag
        )
        europeEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionEurope, PreferenceStore.regionEuropeDefault, Settings.keys.settingsTag
        )
        // The if-blocks below fix the list order: Africa, America, Oceania, Asia, Europe.
        val tempList = arrayListOf<Int>()


        // No region selected: fall back to all regions and store that choice
        if (allEnabled == 0 && africaEnabled == 0 && asiaEnabled == 0 && americaEnabled == 0 && oceaniaEnabled == 0
            && europeEnabled == 0
        ) {
            allEnabled = 1

            PreferenceStore.putInt(
                context,
                PreferenceStore.regionAll, allEnabled, Settings.keys.settingsTag
            )
        }
        // The all switch overrides the individual ones, e.g. all=1 with asia=0 still yields the
        // Asian flags.
        if (allEnabled == 1) {
            africaEnabled = 1
            americaEnabled = 1
            oceaniaEnabled = 1
            asiaEnabled = 1
            europeEnabled = 1
        }
        if (africaEnabled == 1) {
            val africaFlagArray = context.resources.obtainTypedArray(R.array.Africa_flags)
            val count = africaFlagArray.length()
            val resourceIds = IntArray(count)
            for (i in resourceIds.indices) {
                resourceIds[i] = africaFlagArray.getResourceId(i, 0)
                tempList.add(resourceIds[i])
            }
            // The TypedArray is recycled once its ids have been copied, and it must not be read
            // after this.
            africaFlagArray.recycle()
        }
        if (americaEnabled == 1) {
            val flagArray = context.resources.obtainTypedArray(R.array.America_flags)
            val count = flagArray.length()
            val resourceIds: IntArray

            resourceIds = IntArray(count)
            for (i in resourceIds.indices) {
                resourceIds[i] = flagArray.getResourceId(i, 0)
                tempList.add(resourceIds[i])
            }
            flagArray.recycle()
        }
        if (oceaniaEnabled == 1) {
            val flagArray = context.resources.obtainTypedArray(R.array.Oceania_flags)
            val count = flagArray.length()
            val resourceIds: IntArray

            resourceIds = IntArray(count)
            for (i in resourceIds.indices) {
                resourceIds[i] = flagArray.getResourceId(i, 0)
                tempList.add(resourceIds[i])
            }
            flagArray.recycle()
        }
        if (asiaEnabled == 1) {
            val flagArray = context.resources.obtainTypedArray(R.array.Asia_flags)
            val count = flagArray.length()
            val resourceIds: IntArray

            resourceIds = IntArray(count)
            for (i in resourceIds.indices) {
                resourceIds[i] = flagArray.getResourceId(i, 0)
                tempList.add(resourceIds[i])
            }
            flagArray.recycle()
        }
        if (europeEnabled == 1) {
            val flagArray = context.resources.obtainTypedArray(R.array.Europe_flags)
            val count = flagArray.length()
            val resourceIds: IntArray

            resourceIds = IntArray(count)
            for (i in resourceIds.indices) {
                resourceIds[i] = flagArray.getResourceId(i, 0)
                tempList.add(resourceIds[i])
            }
            flagArray.recycle()
        }
        return tempList
    }

    /**
     * Works like getFlagResourceIds but reads the regions' string name arrays. getStringArray
     * returns a plain array, so nothing needs recycling.
     */
    fun getFlagNames(context: Context): ArrayList<String> {
        allEnabled = PreferenceStore.getInt(
            context,
            PreferenceStore.regionAll, PreferenceStore.regionAllDefault, Settings.keys.settingsTag
        )
        asiaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAsia, PreferenceStore.regionAsiaDefault, Settings.keys.settingsTag
        )
        americaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAmerica, PreferenceStore.regionAmericaDefault, Settings.keys.settingsTag
        )
        africaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAfrica, PreferenceStore.regionAfricaDefault, Settings.keys.settingsTag
        )
        oceaniaEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionAustralia, PreferenceStore.regionAustraliaDefault, Settings.keys.settingsTag
        )
        europeEnabled = PreferenceStore.getInt(
            context, PreferenceStore.regionEurope, PreferenceStore.regionEuropeDefault, Settings.keys.settingsTag
        )
        val tempList = arrayListOf<String>()


        // No region selected: fall back to all regions and store that choice
        if (allEnabled == 0 && africaEnabled == 0 && asiaEnabled == 0 && americaEnabled == 0 && oceaniaEnabled == 0
            && europeEnabled == 0
        ) {
            // The fallback is written back to preferences, so later reads of the all switch see 1
            // without going through this branch again.
            allEnabled = 1

            PreferenceStore.putInt(
                context,
                PreferenceStore.regionAll, allEnabled, Settings.keys.settingsTag
            )
        }
        if (allEnabled == 1) {
            africaEnabled = 1
            americaEnabled = 1
            oceaniaEnabled = 1
            asiaEnabled = 1
            europeEnabled = 1
        }
        // A switch value such as 2 counts as off here unless the all switch turned it into 1
        // above.
        if (africaEnabled == 1) {
            val regionNames = context.resources.getStringArray(R.array.Africa)
            tempList.addAll(regionNames)
        }
        if (americaEnabled == 1) {
            val regionNames = context.resources.getStringArray(R.array.America)
            tempList.addAll(regionNames)
        }
        if (oceaniaEnabled == 1) {
            val regionNames = context.resources.getStringArray(R.array.Oceania)
            tempList.addAll(regionNames)
        }
        if (asiaEnabled == 1) {
            val regionNames = context.resources.getStringArray(R.array.Asia)
            tempList.addAll(regionNames)
        }
        if (europeEnabled == 1) {
            val regionNames = context.resources.getStringArray(R.array.Europe)
            tempList.addAll(regionNames)
        }
        return tempList
    }



}

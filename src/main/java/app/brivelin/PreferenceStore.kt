/*
 * Every read and write opens the SharedPreferences file named by the tag passed in, so one key
 * keeps a separate value under each tag. For example, the runtime score of one quiz mode does not
 * touch another's. The keys and region defaults are plain constants shared by all tags, and writes
 * go through apply().
 */
package app.brivelin

import android.content.Context

/**
 * The game's settings and scores, kept in SharedPreferences; the tag names the preferences file,
 * so each quiz mode keeps its own counters.
 */
object PreferenceStore {
    /**
     * Key names only; a key means something only together with the tag it is read or written
     * under.
     */
    val keySound = "sound"
    val keyFirstTime = "first_time"
    val keyLanguage = "language"
    val keyRuntimeScore = "runtime_score"
    val keyRuntimeScoreCopy = "runtime_score_copy"
    val keyHighScore = "high_score"
    val keyWrongCount = "wrong_count"
    val keyRate = "rate"
    val keyRateCount = "rate_count"
    val randomMode = "random_mode"
    val lowRateMode = "low_rate_mode"
    val regionAll = "region_all"
    val regionAfrica = "region_africa"
    val regionAmerica = "region_america"
    val regionAsia = "region_asia"
    val regionEurope = "region_europe"
    val regionAustralia = "region_australia"

    // Region defaults: on a fresh install every region is on.
    val regionAllDefault = 1
    val regionAsiaDefault = 1
    val regionAmericaDefault = 1
    val regionAfricaDefault = 1
    val regionAustraliaDefault = 1
    val regionEuropeDefault = 1

    /**
     * Returns value when the key is missing from that file; a key stored there with another type
     * makes SharedPreferences throw ClassCastException.
     */
    fun getInt(context: Context, key: String, value: Int, tag: String): Int =
        context.getSharedPreferences(tag, Context.MODE_PRIVATE).getInt(key, value)

    /**
     * apply() updates memory at once and writes to disk in the background, so a getInt in the same
     * process right after already sees the new value, as the tests rely on.
     */
    fun putInt(context: Context, key: String, value: Int, tag: String) {
        context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /**
     * The elvis keeps the result non-null for Kotlin, since getString is declared nullable.
     */
    fun getString(context: Context, key: String, value: String, tag: String): String =
        context.getSharedPreferences(tag, Context.MODE_PRIVATE).getString(key, value) ?: value

    fun putString(context: Context, key: String, value: String, tag: String) {
        context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
